/*
 * Lets the user pinch-zoom and pan a frame's children together. Touches are taken from the
 * children only while the zoom flag is on and the gesture is a pinch or the content is already
 * enlarged. onTouchEvent pans by the shift of the fingers' average point, then passes the event to
 * a ScaleGestureDetector whose listener changes the scale. Both paths share scale and translateX/Y
 * and end in applyTransform, which clamps the offset and pushes it onto every child.
 */
package com.obvador.draw3d.Widgets;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Frame that pinch-zooms and pans all its children together while zoom is on. Children are only
 * scaled and translated, so touches that still reach them land on the right spot.
 */
public class Zoom extends FrameLayout {

    /**
     * Scale stays within 1x to 4x, because onScale clamps every new value to this range.
     */
    private static final float MIN_SCALE = 1f;
    private static final float MAX_SCALE = 4f;

    private boolean is_zoom;
    private ScaleGestureDetector scaleDetector;
    private float scale = MIN_SCALE;
    private float translateX, translateY;
    /**
     * Average finger position from the previous event, used as the origin of the next pan step.
     */
    private float lastFocusX, lastFocusY;
    /**
     * Pointers down at the last event handled; 0 after a finger lifts, so the next move does not
     * jump.
     */
    private int lastPointerCount;

    public Zoom(Context context) {
        super(context);
        init(context);
    }

    public Zoom(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public Zoom(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        scaleDetector = new ScaleGestureDetector(context, new ScaleListener());
        // Panning follows the fingers, so double-tap-and-drag zooming is turned off.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            scaleDetector.setQuickScaleEnabled(false);
        }
    }

    /**
     * True (drawing off) turns pinch zoom and panning on; false leaves every touch to the children.
     */
    public void setIs_zoom(boolean is_zoom) {
        this.is_zoom = is_zoom;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // With zoom off nothing is intercepted, so the children get every touch.
        if (!is_zoom) {
            return false;
        }
        // Pinches, and drags once zoomed in, are taken here; a one-finger swipe at normal size still
        // reaches the children (the pager).
        return event.getPointerCount() > 1 || scale > MIN_SCALE;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!is_zoom) {
            return false;
        }
        // The focus is the mean of all pointer positions, so two fingers at x=100 and x=300 give
        // focusX=200.
        int action = event.getActionMasked();
        float focusX = 0, focusY = 0;
        int count = event.getPointerCount();
        for (int i = 0; i < count; i++) {
            focusX += event.getX(i);
            focusY += event.getY(i);
        }
        focusX /= count;
        focusY /= count;

        // Pan first, then let the detector scale around the new focus point.
        if (action == MotionEvent.ACTION_MOVE && count == lastPointerCount) {
            // Only moves with the same pointer count as the last event pan. When a finger is added
            // or lifted, the mean point jumps, and panning by that jump would throw the content.
            translateX += focusX - lastFocusX;
            translateY += focusY - lastFocusY;
            applyTransform();
        }
        // Runs after the pan so onScale uses the updated translation.
        scaleDetector.onTouchEvent(event);

        lastFocusX = focusX;
        lastFocusY = focusY;
        if (action == MotionEvent.ACTION_POINTER_UP || action == MotionEvent.ACTION_UP
                || action == MotionEvent.ACTION_CANCEL) {
            // Resetting to 0 means the next ACTION_MOVE cannot match any count, so it only records
            // the new focus.
            lastPointerCount = 0;
        } else {
            lastPointerCount = count;
        }
        return true;
    }

    /**
     * Keeps the scaled content covering the frame, then applies scale and translation to every
     * child around this frame's top-left corner.
     */
    private void applyTransform() {
        // Keeps the offset between width*(1-scale) and 0, so the enlarged content always covers
        // the frame. At scale 2 and width 500 the range is -500..0. At scale 1 the offset is
        // forced to 0.
        translateX = Math.min(0, Math.max(getWidth() * (1 - scale), translateX));
        translateY = Math.min(0, Math.max(getHeight() * (1 - scale), translateY));
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // A pivot at minus the child's own position puts the scale origin at the frame's
            // top-left corner, so screen x = translate + scale * x for every child alike.
            child.setPivotX(-child.getLeft());
            child.setPivotY(-child.getTop());
            child.setScaleX(scale);
            child.setScaleY(scale);
            child.setTranslationX(translateX);
            child.setTranslationY(translateY);
        }
    }

    private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            float newScale = Math.max(MIN_SCALE, Math.min(MAX_SCALE, scale * detector.getScaleFactor()));
            // Keep the point under the fingers in place.
            float factor = newScale / scale;
            // Keeps the content point under the focus fixed. At focus 100, translate 0 and a scale
            // going from 1 to 2, translate becomes 100 - 2*(100-0) = -100, and the point that was
            // at 100 is still drawn at -100 + 2*100 = 100.
            translateX = detector.getFocusX() - factor * (detector.getFocusX() - translateX);
            translateY = detector.getFocusY() - factor * (detector.getFocusY() - translateY);
            scale = newScale;
            applyTransform();
            return true;
        }
    }
}
