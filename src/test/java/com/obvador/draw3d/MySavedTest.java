/*
 * Tests the My Saved screen with three files on disk. setUp copies one PNG fixture to a, b and c,
 * modified 10, 20 and 5 minutes after a fixed base time, then opens drawer entry 3 through
 * FavoritesTest.openDrawerEntry. Sorted newest first, the grid positions are therefore 0 = b, 1 =
 * a and 2 = c. click presses a view inside a grid row and returns the intent that press started.
 */
package com.obvador.draw3d;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;

import com.obvador.draw3d.Activity.GallerySlideActivity;
import com.obvador.draw3d.Activity.MainActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** My Saved (drawer entry 3): the saved pictures, newest first, with their actions. */
@RunWith(RobolectricTestRunner.class)
public class MySavedTest {
    @Rule public AppRule app = new AppRule();
    private File older, newest, oldest;
    private MainActivity main;
    private RecyclerView grid;

    /** The app's saved folder, on mounted storage. */
    static File folder() {
        // Every call marks storage mounted first, so callers need no separate setup before
        // touching the folder.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Draw3D");
    }

    /** A picture in the saved folder, modified the given minutes after a fixed time. */
    static File saved(String name, int minutes) throws Exception {
        folder().mkdirs();
        File f = new File(folder(), name);
        // Files.copy without a replace option fails when the target exists, so the names within
        // one test must differ.
        Files.copy(Paths.get("stubs/data/images/p14_step1.png"), f.toPath());
        // The L on 60_000 keeps the product in long; for example 20 minutes adds 1,200,000 ms.
        // Only the relative order of the three times matters.
        f.setLastModified(1_600_000_000_000L + minutes * 60_000L);
        return f;
    }

    @Before
    public void setUp() throws Exception {
        older = saved("a.png", 10);
        newest = saved("b.png", 20);
        oldest = saved("c.png", 5);
        main = FavoritesTest.openDrawerEntry(3);
        grid = (RecyclerView) main.findViewById(R.id.recyclerViewSaved);
    }

    private Intent click(int pos, int id) {
        FavoritesTest.row(grid, pos).findViewById(id).performClick();
        return shadowOf(main).getNextStartedActivity();
    }

    @Test
    public void savedPicturesListedNewestFirst() {
        // Row 1 is a.png. The slideshow receives all three files in newest-first order together
        // with the tapped index 1.
        Intent slides = click(1, R.id.thumbnail);
        assertEquals(GallerySlideActivity.class.getName(), slides.getComponent().getClassName());
        assertEquals(Arrays.asList(newest, older, oldest), slides.getSerializableExtra("images"));
        assertEquals(1, slides.getIntExtra("position", -1));
    }

    @Test
    public void slideshowOpensOnTheTappedPicture() {
        GallerySlideActivity slides = Robolectric.buildActivity(GallerySlideActivity.class,
                click(1, R.id.thumbnail)).setup().get();
        ViewPager pager = (ViewPager) slides.findViewById(R.id.view_pager_slide);
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals(1, pager.getCurrentItem());
    }

    @Test
    public void deleteRemovesTheFileOnlyWhenConfirmed() {
        // Cancelling keeps a.png. Confirming deletes only that file and leaves two rows in the
        // grid.
        click(1, R.id.iv_delete_saved);
        FavoritesTest.answer(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(older.exists());

        click(1, R.id.iv_delete_saved);
        FavoritesTest.answer(DialogInterface.BUTTON_POSITIVE);
        assertFalse(older.exists());
        assertTrue(newest.exists() && oldest.exists());
        assertEquals(2, grid.getAdapter().getItemCount());
    }

    @Test
    public void shareSendsThePicture() {
        // Row 2 is c.png, the oldest; its share wraps an image/png SEND carrying that file's Uri
        // in a chooser.
        Intent chooser = click(2, R.id.iv_share_saved);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/png", send.getType());
        assertEquals(Uri.fromFile(oldest), send.getParcelableExtra(Intent.EXTRA_STREAM));
    }
}
