/*
 * Exercises PaintView directly, with no activity around it. Before each test a fresh view is
 * measured and laid out at exactly 200x200 px, so strokes from ImageGalleryTest.stroke, which
 * cross (60,50), land on real pixels. Native graphics mode makes the bitmaps hold actual colours.
 * shown() renders the view the way the screen would, so its pixels can be compared with the view's
 * own transparent bitmap.
 */
package com.obvador.draw3d;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;

import com.obvador.draw3d.Widgets.PaintView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import static com.obvador.draw3d.ImageGalleryTest.stroke;
import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PaintViewTest {
    private PaintView view;

    @Before
    public void layOut() {
        view = new PaintView(RuntimeEnvironment.getApplication());
        // EXACTLY 200 fixes the size whatever the view would ask for, and the layout gives it
        // those bounds before any stroke arrives.
        int spec = View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY);
        view.measure(spec, spec);
        view.layout(0, 0, 200, 200);
    }

    /** What the view shows on screen over a transparent window. */
    private Bitmap shown() {
        // A new ARGB_8888 bitmap starts fully transparent, so any pixel the view does not paint
        // reads alpha 0.
        Bitmap b = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(b));
        return b;
    }

    @Test
    public void undoRedoMoveOnlyWhatThereIsAndANewStrokeDropsRedo() {
        // Undo and redo on an empty view change nothing.
        view.undo();
        view.redo();
        assertEquals(0, view.getPaths().size());
        assertEquals(0, view.getUndoneCount());

        stroke(view);
        stroke(view);
        // Two strokes are followed by three undos; the third has nothing left to move, so two
        // paths end up undone.
        view.undo();
        view.undo();
        view.undo();
        assertEquals(0, view.getPaths().size());
        assertEquals(2, view.getUndoneCount());
        // Redo brings one path back, and the new stroke then empties the redo list, so the last
        // redo has nothing to restore and the count stays at 2.
        view.redo();
        stroke(view);
        assertEquals(0, view.getUndoneCount());
        view.redo();
        assertEquals(2, view.getPaths().size());
    }

    @Test
    public void strokeDrawsItsColourEraserClearsWhereItPassesEraseClearsAll() {
        // The bitmap stays null until something has been drawn; after a red stroke, a pixel on the
        // line is red and a far corner at (150,150) is still transparent.
        assertNull(view.getBitmapTransparent());
        view.setStrokeColor(Color.RED);
        stroke(view);
        Bitmap drawn = view.getBitmapTransparent();
        assertEquals(Color.RED, drawn.getPixel(60, 50));
        assertEquals(Color.TRANSPARENT, drawn.getPixel(150, 150));
        assertEquals(Color.RED, shown().getPixel(60, 50));

        // Mode 1 with a width of 30 erases, clearing alpha at (60,50) in both the bitmap and the
        // rendered view.
        view.setMode(1);
        view.setSize(30, 1);
        stroke(view);
        assertEquals(0, Color.alpha(view.getBitmapTransparent().getPixel(60, 50)));
        assertEquals(0, Color.alpha(shown().getPixel(60, 50)));

        // loadBitmap brings the red back. erase then drops the bitmap to null together with the
        // undo history.
        view.loadBitmap(drawn);
        assertEquals(Color.RED, view.getBitmapTransparent().getPixel(60, 50));
        stroke(view);
        stroke(view);
        view.undo();
        view.erase();
        assertNull(view.getBitmapTransparent());
        assertEquals(0, view.getUndoneCount());
        assertEquals(0, Color.alpha(shown().getPixel(60, 50)));
    }
}
