// Stand-in for the daimajia SwipeLayout: a FrameLayout whose last child (the surface) can be
// dragged leftwards to reveal its first child (the bottom view).
package com.daimajia.swipe;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewParent;
import android.widget.FrameLayout;

/**
 * Only a leftward drag of the surface is handled here, while the library also supports other drag
 * edges, swipe listeners and open().
 */
public class SwipeLayout extends FrameLayout {

    /**
     * The library's ShowMode also has LayDown, but this stub has only PullOut.
     */
    public enum ShowMode {
        PullOut
    }

    private final int touchSlop;
    private float downX;
    private float downY;
    private float startTranslation;
    private boolean downOnSurface;
    private boolean dragging;

    public SwipeLayout(Context context) {
        this(context, null);
    }

    public SwipeLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SwipeLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    /** PullOut is the only mode: the surface slides aside over the bottom view. */
    public void setShowMode(ShowMode mode) {
    }

    /** The front view: the last child. */
    public View getSurfaceView() {
        int count = getChildCount();
        return count == 0 ? null : getChildAt(count - 1);
    }

    /** Puts the surface back over the bottom view. */
    public void close() {
        // This stub moves the surface back at once, while the library's close() animates it back.
        View surface = getSurfaceView();
        if (surface != null) {
            surface.animate().cancel();
            surface.setTranslationX(0);
        }
        dragging = false;
    }

    private int bottomWidth() {
        return getChildCount() < 2 ? 0 : getChildAt(0).getWidth();
    }

    private void down(MotionEvent ev) {
        View surface = getSurfaceView();
        downX = ev.getX();
        downY = ev.getY();
        dragging = false;
        downOnSurface = false;
        if (surface != null) {
            surface.animate().cancel();
            startTranslation = surface.getTranslationX();
            float left = surface.getLeft() + startTranslation;
            downOnSurface = downX >= left && downX < left + surface.getWidth()
                    && downY >= surface.getTop() && downY < surface.getBottom();
        }
    }

    /** Starts a drag once the move is sideways and past the touch slop. */
    private boolean checkStart(MotionEvent ev) {
        if (!dragging && downOnSurface) {
            float dx = Math.abs(ev.getX() - downX);
            float dy = Math.abs(ev.getY() - downY);
            if (dx > touchSlop && dx > dy) {
                dragging = true;
                ViewParent parent = getParent();
                if (parent != null) {
                    parent.requestDisallowInterceptTouchEvent(true);
                }
            }
        }
        return dragging;
    }

    private void drag(MotionEvent ev) {
        float x = startTranslation + ev.getX() - downX;
        x = Math.max(-bottomWidth(), Math.min(0, x));
        getSurfaceView().setTranslationX(x);
    }

    private void release() {
        View surface = getSurfaceView();
        int width = bottomWidth();
        float target = -surface.getTranslationX() > width / 2f ? -width : 0;
        surface.animate().translationX(target).setDuration(150).start();
        dragging = false;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                down(ev);
                return false;
            case MotionEvent.ACTION_MOVE:
                return checkStart(ev);
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    release();
                }
                return false;
            default:
                return dragging;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                down(ev);
                return downOnSurface;
            case MotionEvent.ACTION_MOVE:
                if (checkStart(ev)) {
                    drag(ev);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    release();
                }
                return true;
            default:
                return super.onTouchEvent(ev);
        }
    }
}
