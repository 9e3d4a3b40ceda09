/*
 * Checks that the drawing screen saves a PNG file, opened either as a blank canvas from drawer
 * entry 4 or as an edit of a saved picture from drawer entry 3. Each test opens the screen from
 * the intent that the main screen fired. It can then draw one stroke and press the save menu item,
 * and counts the files in the saved folder. Mounted storage is set up before every test, and the
 * storage permissions are granted only by the tests that expect a file.
 */
package com.obvador.draw3d;

import android.Manifest;
import android.content.Intent;
import android.os.Environment;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;

import com.obvador.draw3d.Activity.CustomDrawingActivity;
import com.obvador.draw3d.Activity.MainActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Create Your Own (drawer entry 4) and My Saved's edit: a drawing saved as a new picture. */
@RunWith(RobolectricTestRunner.class)
public class CustomDrawingTest {
    @Rule public AppRule app = new AppRule();

    @Before
    public void mountStorage() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    /** The drawing screen, started from the intent the given screen started. */
    private static CustomDrawingActivity open(MainActivity main) {
        // Requires that the last thing the main screen started was the drawing screen. The same
        // intent, with its extras, is then used to build it.
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(CustomDrawingActivity.class.getName(), started.getComponent().getClassName());
        return Robolectric.buildActivity(CustomDrawingActivity.class, started).setup().get();
    }

    private static void stroke(CustomDrawingActivity act) {
        View paint = act.findViewById(R.id.paint_view_custom);
        long t = SystemClock.uptimeMillis();
        // One down-move-up sequence from (20,20) to (90,120), enough to leave a mark on the paint
        // view.
        paint.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 20, 20, 0));
        paint.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 90, 120, 0));
        paint.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 90, 120, 0));
    }

    private static List<File> savedFiles() {
        File[] files = MySavedTest.folder().listFiles();
        // listFiles gives null when the folder does not exist yet, which is counted here as no
        // saved files.
        return files == null ? Arrays.<File>asList() : Arrays.asList(files);
    }

    private static void grantStorage() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @Test
    public void strokeThenSaveWritesANewPicture() throws Exception {
        grantStorage();
        CustomDrawingActivity act = open(FavoritesTest.openDrawerEntry(4));
        stroke(act);
        shadowOf(act).clickMenuItem(R.id.action_save_drawing);

        List<File> files = savedFiles();
        assertEquals(1, files.size());
        assertTrue(files.get(0).getName().endsWith(".png") && files.get(0).length() > 0);
    }

    @Test
    public void editedPictureIsSavedAsANewFileKeepingTheOriginal() throws Exception {
        // Puts one picture in the saved folder before the screen lists it, so row 0 of My Saved is
        // this file.
        File original = MySavedTest.saved("original.png", 0);
        grantStorage();
        MainActivity main = FavoritesTest.openDrawerEntry(3);
        FavoritesTest.row((RecyclerView) main.findViewById(R.id.recyclerViewSaved), 0)
                .findViewById(R.id.iv_edit_saved).performClick();
        CustomDrawingActivity act = open(main);
        // No stroke: the loaded picture alone is the drawing.
        shadowOf(act).clickMenuItem(R.id.action_save_drawing);

        // Two files means the edit was written under a new name instead of over the original.
        assertEquals(2, savedFiles().size());
        assertTrue(original.exists());
    }

    @Test
    public void saveWritesNothingWithoutPermissionOrWithAnEmptyCanvas() throws Exception {
        CustomDrawingActivity act = open(FavoritesTest.openDrawerEntry(4));
        stroke(act);
        shadowOf(act).clickMenuItem(R.id.action_save_drawing);
        // Without granted permissions, saving only asks for them, and the write permission is the
        // second one requested. No file may appear.
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                shadowOf(act).getLastRequestedPermission().requestedPermissions[1]);
        assertEquals(0, savedFiles().size());

        grantStorage();
        act = open(FavoritesTest.openDrawerEntry(4));
        // A fresh screen with no stroke, even with permission, must not save anything.
        shadowOf(act).clickMenuItem(R.id.action_save_drawing);
        assertEquals(0, savedFiles().size());
    }
}
