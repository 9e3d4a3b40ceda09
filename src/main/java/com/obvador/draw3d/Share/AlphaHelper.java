/*
 * A static helper that forwards to View.setAlpha.
 */
package com.obvador.draw3d.Share;

import android.view.View;

public class AlphaHelper {

    /**
     * Sets how opaque the view is drawn, from 0 (invisible) to 1 (opaque).
     */
    public static void setAlpha(View view, float alpha) {
        view.setAlpha(alpha);
    }
}
