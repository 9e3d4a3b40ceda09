/*
 * Drives the ImageGallery drawing screen under Robolectric with native graphics, so drawn pixels
 * can be read back from written PNGs. Every test starts with open, which fills the static
 * Share.datalist from a JSON fixture before the activity is built. For the DrawMore path it also
 * fills Share.al_appsModels. The other helpers synthesize touch events, click views or confirm the
 * newest alert dialog, and then drain the main looper so posted work has run. Results are read
 * back through PaintView accessors, button alpha and visibility, DBAdapter queries and the intents
 * the activity records as started.
 */
package com.obvador.draw3d;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.obvador.draw3d.Activity.GallerySlideActivity;
import com.obvador.draw3d.Activity.ImageGallery;
import com.obvador.draw3d.Database.DBAdapter;
import com.obvador.draw3d.Model.AppsModel;
import com.obvador.draw3d.Model.ImageObject;
import com.obvador.draw3d.Share.Share;
import com.obvador.draw3d.Widgets.PaintView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.List;

import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageGalleryTest {
    /**
     * A JUnit rule applied around every test in this class; the tests also pass conditions to its
     * static waitFor when a result arrives after more than one looper pass.
     */
    @Rule public AppRule app = new AppRule();

    /** Fills Share.datalist with page 14 (and the other apps for DrawMore), then opens drawing 0. */
    static ImageGallery open(String from) throws Exception {
        // The fixture path is relative to the JVM's working directory. Only the data list of the
        // parsed ImageObject is kept, and that shared list is what the activity reads its drawings
        // from.
        try (FileReader r = new FileReader("stubs/data/pages/14.json")) {
            Share.datalist = new Gson().fromJson(r, ImageObject.class).data;
        }
        // Position 0 opens the fixture's first drawing, whose title the tests expect to be "3D
        // Cube". The "from" value picks the caller branch (Home, DrawMore or Fav) whose favourite
        // and share behaviour differs, and app_name defaults to this app's own name.
        Intent i = new Intent(RuntimeEnvironment.getApplication(), ImageGallery.class)
                .putExtra("position", 0).putExtra("from", from)
                .putExtra("app_name", RuntimeEnvironment.getApplication().getString(R.string.app_name));
        // Only the DrawMore branch needs the other apps. They come from the "Applications" array
        // of apps.json, and a TypeToken is used because the target list type is generic.
        if (from.equals("DrawMore")) {
            try (FileReader r = new FileReader("stubs/data/apps.json")) {
                List<AppsModel> apps = new Gson().fromJson(JsonParser.parseReader(r).getAsJsonObject()
                        .get("Applications"), new TypeToken<ArrayList<AppsModel>>() {}.getType());
                // The apps are appended to a static list, so a second open("DrawMore") in one test
                // adds them again; index 1 still names the same entry because the earlier copies
                // stay in front.
                Share.al_appsModels.addAll(apps);
            }
            // With "pos" 1 and that entry's title, the gallery acts on behalf of the other app, so
            // the favourite and share tests expect that app's package rather than this one's.
            i.putExtra("pos", 1).putExtra("app_name", Share.al_appsModels.get(1).getTitle());
        }
        // setup() runs create, start and resume plus the first layout; idle() then runs whatever
        // the activity posted during those steps.
        ImageGallery a = Robolectric.buildActivity(ImageGallery.class, i).setup().get();
        idle();
        return a;
    }

    static void idle() {
        // The main looper is paused under Robolectric, so posted runnables wait until this call
        // runs every task that is due, without moving the clock forward.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A finger stroke: down, move, up. */
    static void stroke(View v) {
        long t = SystemClock.uptimeMillis();
        // Each pair is an action and an x; obtain fixes y at 50, so the finger runs from (20,50)
        // through (60,50) to (100,50). The pixel checks in the share, save and PaintView tests
        // sample (60,50) because it lies on this line.
        int[][] pts = {{MotionEvent.ACTION_DOWN, 20}, {MotionEvent.ACTION_MOVE, 60}, {MotionEvent.ACTION_UP, 100}};
        for (int[] p : pts) {
            // Down time and event time are both t; the final 0 is the meta state.
            MotionEvent e = MotionEvent.obtain(t, t, p[0], p[1], 50, 0);
            // Dispatching goes through the view's normal touch routing, so its enabled state and
            // listeners apply as they would for a real finger.
            v.dispatchTouchEvent(e);
            e.recycle();
        }
    }

    /** Two fingers at x and 320 - x spread from 200 px to 300 px apart. */
    static void pinch(View v) {
        // Pointer 0 sits at x and pointer 1 at 320 - x. At x = 60 they are 260 - 60 = 200 px
        // apart, at 35 the span is 285 - 35 = 250, and at 10 it is 310 - 10 = 300, so a scale
        // detector sees a spread of 300/200 = 1.5.
        long t = SystemClock.uptimeMillis();
        // Each step holds the action, the pointer count and the first finger's x. The POINTER_DOWN
        // and POINTER_UP actions carry index 1 in their pointer-index bits, so the second finger
        // is the one added and lifted; without the shift they would refer to finger 0.
        int[][] steps = {{MotionEvent.ACTION_DOWN, 1, 60}, {MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 2, 60},
                {MotionEvent.ACTION_MOVE, 2, 35}, {MotionEvent.ACTION_MOVE, 2, 10}, {MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 2, 10}};
        for (int[] s : steps) {
            // The arrays are sized by the pointer count: one slot for the opening DOWN, two for
            // every later step.
            MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[s[1]];
            MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[s[1]];
            for (int i = 0; i < s[1]; i++) {
                props[i] = new MotionEvent.PointerProperties();
                // Ids 0 and 1 stay the same across the events, so a gesture detector can follow
                // each finger from step to step.
                props[i].id = i;
                coords[i] = new MotionEvent.PointerCoords();
                coords[i].x = i == 0 ? s[2] : 320 - s[2];
                coords[i].y = 100;
            }
            // After the coordinates come meta state, button state, x and y precision of 1, and
            // then device id, edge flags, source and flags, all set to 0.
            MotionEvent e = MotionEvent.obtain(t, t, s[0], s[1], props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
            v.dispatchTouchEvent(e);
            e.recycle();
        }
    }

    static void click(ImageGallery a, int id) {
        // performClick runs the listener synchronously, and idle then runs what it posted, such as
        // a dialog or a button alpha change.
        a.findViewById(id).performClick();
        idle();
    }

    static void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    /** Decodes a written PNG file (null when it is not a picture). */
    static Bitmap png(File f) throws Exception {
        // The name check makes a save or share that writes another format fail here. decodeStream
        // returns null for bytes that are not an image, and callers then fail at assertNotNull or
        // getPixel.
        assertTrue(f.getName().endsWith(".png"));
        try (FileInputStream in = new FileInputStream(f)) {
            return BitmapFactory.decodeStream(in);
        }
    }

    static PaintView paint(ImageGallery a) {
        return (PaintView) a.findViewById(R.id.paint_view);
    }

    static CheckBox fav(ImageGallery a) {
        Toolbar toolbar = (Toolbar) a.findViewById(R.id.toolbar);
        // The favourite checkbox is the action view of the toolbar menu item fev, so it is reached
        // through the menu rather than through findViewById.
        return (CheckBox) MenuItemCompat.getActionView(toolbar.getMenu().findItem(R.id.fev));
    }

    @Test
    public void pagesCounterStrokeUndoRedoClear() throws Exception {
        ImageGallery a = open("Home");
        ViewPager pager = (ViewPager) a.findViewById(R.id.view_pager);
        TextView counter = (TextView) a.findViewById(R.id.tv_pagenumber);
        // The page 14 fixture holds three drawings, and the counter shows the 1-based page over
        // the total, each padded to two digits: "01/03".
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals("01/03", counter.getText().toString());
        // The next button starts a smooth scroll, and the counter only changes once the pager
        // settles on the second page, hence the wait.
        click(a, R.id.iv_next);
        // Each frame draws the pager, which steps its scroll animation.
        AppRule.waitFor(() -> { pager.computeScroll(); return "02/03".equals(counter.getText().toString()); });

        PaintView paint = paint(a);
        stroke(paint);
        // After one stroke, undo becomes fully opaque (1.0) while redo stays dimmed at 0.4 because
        // nothing has been undone yet.
        assertEquals(1, paint.getPaths().size());
        assertEquals(1.0f, a.findViewById(R.id.iv_undo).getAlpha(), 0);
        assertEquals(0.4f, a.findViewById(R.id.iv_redo).getAlpha(), 0);
        // Undo moves the path to the undone list, which lights redo; redo moves it back and leaves
        // nothing undone.
        click(a, R.id.iv_undo);
        assertEquals(0, paint.getPaths().size());
        assertEquals(1.0f, a.findViewById(R.id.iv_redo).getAlpha(), 0);
        click(a, R.id.iv_redo);
        assertEquals(1, paint.getPaths().size());
        assertEquals(0, paint.getUndoneCount());
        // Restart only asks first; the path list is cleared and undo dimmed again only after the
        // positive button is pressed.
        click(a, R.id.iv_restart_draw);
        confirm();
        assertEquals(0, paint.getPaths().size());
        assertEquals(0.4f, a.findViewById(R.id.iv_undo).getAlpha(), 0);
    }

    @Test
    public void modesHideImagesOrCanvasAndDrawingOffIgnoresStrokes() throws Exception {
        ImageGallery a = open("Home");
        ViewPager pager = (ViewPager) a.findViewById(R.id.view_pager);
        // Every attached page has its picture, so no late load undoes a mode.
        AppRule.waitFor(() -> {
            for (int i = 0; i < pager.getChildCount(); i++) {
                if (((ImageView) pager.getChildAt(i).findViewById(R.id.iv_zoom)).getDrawable() == null) return false;
            }
            return true;
        });
        PaintView paint = paint(a);

        // Every attached page is checked, not only the current one, because the pager keeps
        // neighbouring pages attached and each carries its own iv_zoom picture.
        click(a, R.id.iv_mode_both);
        for (int i = 0; i < pager.getChildCount(); i++) {
            assertEquals(View.GONE, pager.getChildAt(i).findViewById(R.id.iv_zoom).getVisibility());
        }
        assertEquals(View.VISIBLE, paint.getVisibility());
        // Canvas mode hides the drawing and shows the picture; image mode brings the drawing back.
        click(a, R.id.iv_mode_canvas);
        assertEquals(View.GONE, paint.getVisibility());
        assertEquals(View.VISIBLE, pager.getChildAt(0).findViewById(R.id.iv_zoom).getVisibility());
        click(a, R.id.iv_mode_img);
        assertEquals(View.VISIBLE, paint.getVisibility());

        // This button disables the PaintView, and a stroke dispatched to it then records no path.
        click(a, R.id.iv_paint_enbale);
        assertFalse(paint.isEnabled());
        stroke(paint);
        assertEquals(0, paint.getPaths().size());
        // Drawing off, a pinch zooms the pages and the drawing together.
        pinch(a.findViewById(R.id.zfl_main));
        // A span growing by 1.5 must scale the pager above 1, and the paint view must carry the
        // same scale so the drawing stays over the picture.
        assertTrue(pager.getScaleX() > 1f);
        assertEquals(pager.getScaleX(), paint.getScaleX(), 0);
        // The other button re-enables drawing, and the same stroke then records exactly one path.
        click(a, R.id.iv_paint_disable);
        stroke(paint);
        assertEquals(1, paint.getPaths().size());
    }

    @Test
    public void recreatedWithoutSharedListRebuildsFromSavedState() throws Exception {
        ImageGallery a = open("Home");
        Bundle state = new Bundle();
        a.onSaveInstanceState(state);
        // Emptying the shared list leaves the saved bundle as the only source, so the "3D Cube"
        // title and the three pages must be rebuilt from it.
        Share.datalist = new ArrayList<>();
        ImageGallery b = Robolectric.buildActivity(ImageGallery.class, a.getIntent()).setup(state).get();
        assertEquals("3D Cube", b.getSupportActionBar().getTitle());
        assertEquals(3, ((ViewPager) b.findViewById(R.id.view_pager)).getAdapter().getCount());
    }

    @Test
    public void introShownOnFirstLaunchOnly() throws Exception {
        ImageGallery first = open("Home");
        // The first gallery opened shows the Intro fragment, but a second one in the same test
        // does not, so the first-launch marker outlives the activity instance.
        assertNotNull(first.getSupportFragmentManager().findFragmentByTag("Intro"));
        ImageGallery second = open("Home");
        assertNull(second.getSupportFragmentManager().findFragmentByTag("Intro"));
    }

    @Test
    public void favouriteSavesWithHomePackageAndUncheckRemoves() throws Exception {
        ImageGallery a = open("Home");
        // A DBAdapter built on the activity reads the same favourites that the checkbox writes.
        DBAdapter db = new DBAdapter(a);
        CheckBox box = fav(a);
        // Checking stores one row for the drawing's title together with this app's package, and
        // unchecking deletes it straight away with no dialog.
        box.performClick();
        assertEquals(1, db.getSingleFavData("3D Cube").size());
        assertEquals(a.getPackageName(), db.getSinglePackName("3D Cube"));
        box.performClick();
        assertEquals(0, db.getSingleFavData("3D Cube").size());
    }

    @Test
    public void favouriteFromDrawMoreKeepsThatAppAndReopensChecked() throws Exception {
        ImageGallery a = open("DrawMore");
        // From DrawMore the stored package is that of apps entry 1, and a new DrawMore gallery
        // reads the row back and starts with the box checked.
        fav(a).performClick();
        assertEquals("com.obvador.drawcars", new DBAdapter(a).getSinglePackName("3D Cube"));
        assertTrue(fav(open("DrawMore")).isChecked());
    }

    @Test
    public void favouriteFromFavAsksBeforeRemovingAndCloses() throws Exception {
        ImageGallery home = open("Home");
        // The favourite is first stored from a Home gallery, so the Fav gallery opens checked.
        // Unchecking there only asks: the row survives until the dialog is confirmed, and then the
        // activity finishes.
        fav(home).performClick();
        ImageGallery a = open("Fav");
        CheckBox box = fav(a);
        assertTrue(box.isChecked());
        box.performClick();
        assertEquals(1, new DBAdapter(a).getSingleFavData("3D Cube").size());
        confirm();
        assertEquals(0, new DBAdapter(a).getSingleFavData("3D Cube").size());
        assertTrue(a.isFinishing());
    }

    @Test
    public void shareSendsDrawingAsPngWithSourcePackage() throws Exception {
        ImageGallery a = open("Home");
        stroke(paint(a));
        // After a stroke, share starts an ACTION_SEND directly, not wrapped in a chooser, whose
        // stream is a file path. Black at (60,50), a point on the stroke, shows that the drawing
        // itself was exported, and the text ends with this app's package.
        shadowOf(a).clickMenuItem(R.id.share);
        Intent sent = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        File png = new File(((Uri) sent.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
        assertEquals(Color.BLACK, png(png).getPixel(60, 50));
        assertTrue(sent.getStringExtra(Intent.EXTRA_TEXT).endsWith(a.getPackageName()));
    }

    @Test
    public void shareWithoutDrawingSendsPageImageWithOtherAppPackage() throws Exception {
        ImageGallery a = open("DrawMore");
        // With nothing drawn, the page picture is sent instead and arrives later. peek waits
        // without consuming, so getNextStartedActivity still returns the intent, whose text ends
        // with the other app's package.
        shadowOf(a).clickMenuItem(R.id.share);
        AppRule.waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
        Intent sent = shadowOf(a).getNextStartedActivity();
        File png = new File(((Uri) sent.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
        assertNotNull(png(png));
        assertTrue(sent.getStringExtra(Intent.EXTRA_TEXT).endsWith("com.obvador.drawcars"));
    }

    @Test
    public void saveWritesPngAndOpensSavedGallery() throws Exception {
        // The shadow storage is mounted and permissions are granted, so save goes on to its
        // confirmation. Confirming writes exactly one PNG under Pictures/Draw3D and opens
        // GallerySlideActivity at position 0.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ImageGallery a = open("Home");
        shadowOf(a.getApplication()).grantPermissions(READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE);
        stroke(paint(a));
        click(a, R.id.iv_save);
        confirm();
        Intent gallery = shadowOf(a).getNextStartedActivity();
        assertEquals(GallerySlideActivity.class.getName(), gallery.getComponent().getClassName());
        assertEquals(0, gallery.getIntExtra("position", -1));
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Draw3D");
        File[] files = dir.listFiles();
        assertEquals(1, files.length);
        assertEquals(Color.BLACK, png(files[0]).getPixel(60, 50));
        // The comparison uses File equality, so the images extra must hold File objects with the
        // written path.
        assertEquals(files[0], ((List<?>) gallery.getSerializableExtra("images")).get(0));
    }

    @Test
    public void saveAsksForStorageFirstAndSavesNothingUndrawn() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ImageGallery a = open("Home");
        click(a, R.id.iv_save);
        // Without permissions no confirmation dialog appears, and the activity instead starts the
        // system permission request that Robolectric records.
        assertFalse(ShadowDialog.getLatestDialog() instanceof AlertDialog);
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(a).getNextStartedActivity().getAction());
        shadowOf(a.getApplication()).grantPermissions(READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE);
        // Once granted, saving with nothing drawn still asks, but confirming starts nothing and
        // never creates the Draw3D folder.
        click(a, R.id.iv_save);
        confirm();
        assertNull(shadowOf(a).getNextStartedActivity());
        assertFalse(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Draw3D").exists());
    }
}
