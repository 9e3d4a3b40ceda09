package com.obvador.draw3d.Listeners;

/**
 * A listener which reports changes in the drawing.
 */
public interface OnDrawChangedListener {
    /**
     * Called when the drawing changes.
     */
    public void onDrawChanged();
}
