/*
 * Tests the My Favorite screen, drawer entry 2, which lists database favourites followed by app
 * rows. Deleting a favourite asks for confirmation in a dialog. The static helpers are shared with
 * other tests: open a drawer entry once the home page has loaded, lay out a RecyclerView so a row
 * can be reached, and press a dialog button.
 */
package com.obvador.draw3d;

import android.content.DialogInterface;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.obvador.draw3d.Activity.MainActivity;
import com.obvador.draw3d.Database.DBAdapter;
import com.obvador.draw3d.Model.ImageObject;
import com.obvador.draw3d.Share.Share;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** My Favorite (drawer entry 2): the favourites stored in the database, with delete. */
@RunWith(RobolectricTestRunner.class)
public class FavoritesTest {
    @Rule public AppRule app = new AppRule();

    /** Starts the main screen and chooses a drawer entry once the home page has loaded. */
    static MainActivity openDrawerEntry(int position) throws Exception {
        return openDrawerEntry(Robolectric.buildActivity(MainActivity.class).setup().get(), position);
    }

    static MainActivity openDrawerEntry(MainActivity main, int position) throws Exception {
        // The drawer is used only after the home rows are in Share.all_list, so the home load
        // cannot land on top of the chosen entry.
        AppRule.waitFor(() -> !Share.all_list.isEmpty());
        ListView drawer = (ListView) main.findViewById(R.id.drawer_list);
        drawer.performItemClick(drawer, position, drawer.getItemIdAtPosition(position));
        // Runs the work posted by the click so the chosen screen is in place before the test reads
        // it.
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    /** Lays the list out so its rows are bound, and returns the view of the row at pos. */
    static View row(RecyclerView list, int pos) {
        // A RecyclerView binds no rows until it is measured and laid out. Without this,
        // findViewHolderForAdapterPosition gives null, so 480x4000 px is used to fit every row.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 4000);
        return list.findViewHolderForAdapterPosition(pos).itemView;
    }

    /** Presses a button of the dialog on screen. */
    static void answer(int button) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        // Idles after the click so the button's handler has updated the list and database before
        // anything is checked.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void favouritesListedAndConfirmedDeleteRemovesThem() throws Exception {
        DBAdapter db = new DBAdapter(RuntimeEnvironment.getApplication());
        List<ImageObject.dataobj> page = DBAdapterTest.pageData();
        // Two favourites with different categories, saved before the screen opens so it lists
        // both.
        db.saveDrawData(page.get(0).category, page.get(0), "p", "a");
        db.saveDrawData(page.get(2).category, page.get(2), "p", "a");

        MainActivity main = openDrawerEntry(2);
        RecyclerView list = (RecyclerView) main.findViewById(R.id.recyclerViewFav);
        View empty = main.findViewById(R.id.tv_no_fav);
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals(View.GONE, empty.getVisibility());

        row(list, 0).findViewById(R.id.ll_delete).performClick();
        // The negative answer must leave both rows in the database.
        answer(DialogInterface.BUTTON_NEGATIVE);
        assertEquals(2, db.getFavData().size());

        row(list, 0).findViewById(R.id.ll_delete).performClick();
        answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals(1, list.getAdapter().getItemCount());
        // Deleting row 0 leaves only the second favourite, looked up by its category.
        assertEquals(page.get(2).category, db.getFavData().get(0).category);

        row(list, 0).findViewById(R.id.ll_delete).performClick();
        answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals(0, db.getFavData().size());
        // Once the last favourite is gone, the empty message must show.
        assertEquals(View.VISIBLE, empty.getVisibility());
    }

    @Test
    public void appRowsAfterTheFavouritesShowTheirNames() throws Exception {
        List<ImageObject.dataobj> page = DBAdapterTest.pageData();
        new DBAdapter(RuntimeEnvironment.getApplication()).saveDrawData(page.get(0).category, page.get(0), "p", "a");
        MainActivity main = openDrawerEntry(HomeTest.startMainWithAppCache(), 2);
        RecyclerView list = (RecyclerView) main.findViewById(R.id.recyclerViewFav);
        // Row 0 is the one favourite, so row 1 is the first app from the cached list.
        assertEquals("Draw Animals", ((TextView) row(list, 1).findViewById(R.id.tv_title)).getText().toString());
    }

    @Test
    public void emptyDatabaseShowsTheEmptyMessage() throws Exception {
        MainActivity main = openDrawerEntry(2);
        assertEquals(View.VISIBLE, main.findViewById(R.id.tv_no_fav).getVisibility());
        // With no favourites, the list is hidden and only the message shows.
        assertEquals(View.GONE, main.findViewById(R.id.recyclerViewFav).getVisibility());
    }
}
