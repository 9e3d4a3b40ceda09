/*
 * Records touch gestures as paths, each with its own Paint, in a list of finished strokes plus a
 * redo list. Every onDraw clears the view-sized layer, draws the optional start picture, the
 * finished strokes and the stroke in progress onto it, then copies the layer to the screen.
 * getBitmapTransparent repeats the same drawing on a fresh bitmap for saving. A new stroke empties
 * the redo list, while loadBitmap and erase reset everything. The listener is told after each
 * finished stroke, undo, redo, erase and load.
 */
package com.obvador.draw3d.Widgets;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.obvador.draw3d.Listeners.OnDrawChangedListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Finger drawing canvas. Strokes are kept as paths and drawn on an off-screen bitmap layer, so the
 * eraser clears only the drawing and whatever lies under the view shows through.
 */
public class PaintView extends View {

    public static final int MODE_DRAW = 0;
    public static final int MODE_ERASE = 1;

    /**
     * One stroke with the paint it was drawn with, so later colour or size changes leave it as it
     * was.
     */
    public static class Stroke {
        public final Path path;
        public final Paint paint;

        Stroke(Path path, Paint paint) {
            this.path = path;
            this.paint = paint;
        }
    }

    /**
     * Finished strokes in drawing order; undo takes from the end.
     */
    private final List<Stroke> paths = new ArrayList<>();
    /**
     * Undone strokes; redo restores the most recently undone one first.
     */
    private final List<Stroke> undonePaths = new ArrayList<>();
    /**
     * The stroke being drawn, null between gestures; it joins paths only when the finger lifts.
     */
    private Stroke currentStroke;
    private float lastX, lastY;
    /**
     * Whether the current gesture moved; on lift it decides whether a dot is drawn.
     */
    private boolean moved;

    private int mode = MODE_DRAW;
    private int strokeColor = Color.BLACK;
    private int penSize = 15, eraserSize = 15;
    /**
     * Picture given to loadBitmap; it is drawn under the strokes and stretched to the view.
     */
    private Bitmap startBitmap;

    /**
     * Recreated on every size change, so it always matches the view; null until the view has a
     * size.
     */
    private Bitmap layer;
    private Canvas layerCanvas;
    private OnDrawChangedListener onDrawChangedListener;

    public PaintView(Context context) {
        super(context);
    }

    public PaintView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PaintView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setOnDrawChangedListener(OnDrawChangedListener listener) {
        onDrawChangedListener = listener;
    }

    /**
     * MODE_DRAW draws, MODE_ERASE erases. Applies to strokes started afterwards.
     */
    public void setMode(int mode) {
        // Any value other than MODE_ERASE behaves as drawing.
        this.mode = mode;
    }

    /**
     * Sets the stroke width of the given mode (MODE_DRAW pen, MODE_ERASE eraser).
     */
    public void setSize(int size, int mode) {
        // Any mode other than MODE_ERASE sets the pen size.
        if (mode == MODE_ERASE) {
            eraserSize = size;
        } else {
            penSize = size;
        }
    }

    /**
     * The colour's alpha is the stroke opacity.
     */
    public void setStrokeColor(int color) {
        strokeColor = color;
    }

    public List<Stroke> getPaths() {
        // Returns the live list, not a copy; changes made through it show on the next redraw.
        return paths;
    }

    public int getUndoneCount() {
        return undonePaths.size();
    }

    /**
     * Example: with strokes A, B and C, undo moves C to the redo list, a second undo moves B, and
     * redo then brings back B first.
     */
    public void undo() {
        if (!paths.isEmpty()) {
            undonePaths.add(paths.remove(paths.size() - 1));
            invalidate();
        }
        // The listener is called even when there was nothing to undo.
        notifyDrawChanged();
    }

    public void redo() {
        if (!undonePaths.isEmpty()) {
            paths.add(undonePaths.remove(undonePaths.size() - 1));
            invalidate();
        }
        // The listener is called even when there was nothing to redo.
        notifyDrawChanged();
    }

    /**
     * Clears the whole drawing, the loaded picture included; nothing is left to redo.
     */
    public void erase() {
        paths.clear();
        undonePaths.clear();
        currentStroke = null;
        // With the start picture dropped, a save gets null until something new is drawn.
        startBitmap = null;
        invalidate();
        notifyDrawChanged();
    }

    /**
     * Starts a new drawing with the given picture as its content.
     */
    public void loadBitmap(Bitmap bitmap) {
        paths.clear();
        undonePaths.clear();
        currentStroke = null;
        startBitmap = bitmap;
        invalidate();
        notifyDrawChanged();
    }

    /**
     * The drawing alone on a transparent bitmap of the view's size, or null while nothing is drawn
     * or the view has no size yet.
     */
    public Bitmap getBitmapTransparent() {
        // A freshly loaded picture with no strokes still counts as content, because startBitmap is
        // set.
        if ((paths.isEmpty() && startBitmap == null) || getWidth() <= 0 || getHeight() <= 0) {
            return null;
        }
        // ARGB_8888 keeps the alpha, so erased and undrawn areas stay transparent in the result.
        Bitmap bitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
        // No layer is needed here: CLEAR strokes act directly on this bitmap and give the same
        // result.
        drawDrawing(new Canvas(bitmap));
        return bitmap;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (w > 0 && h > 0) {
            // Old contents are not copied; everything is redrawn from paths on the next onDraw.
            layer = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            layerCanvas = new Canvas(layer);
        } else {
            layer = null;
            layerCanvas = null;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Nothing is drawn before the view has a valid size.
        if (layer == null) {
            return;
        }
        // The layer is redrawn whole on every frame, so it is cleared first; otherwise undone
        // strokes would stay visible.
        layer.eraseColor(Color.TRANSPARENT);
        drawDrawing(layerCanvas);
        if (currentStroke != null) {
            // The stroke in progress is drawn last, on top, because it is not yet in paths.
            layerCanvas.drawPath(currentStroke.path, currentStroke.paint);
        }
        // Drawn at the origin with no paint, so the layer covers the view one to one.
        canvas.drawBitmap(layer, 0, 0, null);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Disabled, the touch goes on to the view underneath.
        if (!isEnabled()) {
            return false;
        }
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Each gesture starts its own path and fixes the current mode, colour and size in
                // a new Paint.
                Path path = new Path();
                path.moveTo(x, y);
                currentStroke = new Stroke(path, createPaint());
                lastX = x;
                lastY = y;
                moved = false;
                invalidate();
                // Returning true on down is needed to receive the move and up events of this
                // gesture.
                return true;
            case MotionEvent.ACTION_MOVE:
                if (currentStroke == null) {
                    return false;
                }
                // Repeated events at the same point are skipped, so the curve gets no zero-length
                // segments.
                if (x != lastX || y != lastY) {
                    // Curve through the midpoints for a smooth line.
                    currentStroke.path.quadTo(lastX, lastY, (x + lastX) / 2, (y + lastY) / 2);
                    // Example: going from last (10,10) to (20,30) curves to (15,20), and the raw
                    // point (20,30) becomes the next control point.
                    lastX = x;
                    lastY = y;
                    moved = true;
                    invalidate();
                }
                return true;
            case MotionEvent.ACTION_UP:
                // On lift the path ends with a straight line to the finger, covering the half
                // segment the midpoint curves leave out; a tap at (50,50) instead gets a line to
                // (51,50), which the round cap draws as a dot.
                if (currentStroke == null) {
                    return false;
                }
                // A tap with no movement still leaves a dot.
                currentStroke.path.lineTo(moved ? x : x + 1, y);
                paths.add(currentStroke);
                // A new stroke discards the redo history.
                undonePaths.clear();
                currentStroke = null;
                invalidate();
                notifyDrawChanged();
                return true;
            case MotionEvent.ACTION_CANCEL:
                // A cancelled gesture is dropped without being committed or reported.
                currentStroke = null;
                invalidate();
                return true;
        }
        // Other actions, such as extra pointers, are consumed and ignored.
        return true;
    }

    /**
     * Paint for a new stroke from the current mode, colour and size.
     */
    private Paint createPaint() {
        // Anti-aliasing and dithering smooth the stroke edges.
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);
        if (mode == MODE_ERASE) {
            paint.setStrokeWidth(eraserSize);
            // CLEAR makes covered pixels transparent whatever the colour, so the eraser needs
            // none.
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        } else {
            paint.setStrokeWidth(penSize);
            paint.setColor(strokeColor);
        }
        return paint;
    }

    /**
     * Draws the loaded picture and the finished strokes onto a transparent canvas of the view's
     * size.
     */
    private void drawDrawing(Canvas canvas) {
        if (startBitmap != null) {
            // A null source rectangle takes the whole picture and stretches it to the current view
            // size, so the aspect ratio changes when the two differ.
            canvas.drawBitmap(startBitmap, null, new Rect(0, 0, getWidth(), getHeight()), null);
        }
        // Strokes are drawn in list order, so later ones paint over earlier ones and an eraser
        // stroke clears only what came before it.
        for (Stroke stroke : paths) {
            canvas.drawPath(stroke.path, stroke.paint);
        }
    }

    private void notifyDrawChanged() {
        if (onDrawChangedListener != null) {
            onDrawChangedListener.onDrawChanged();
        }
    }
}
