/*
 * Tests the Draw More screen reached from drawer entry 1. It checks the list of other apps taken
 * from the server, the retry panel when the body is bad, and the per-app screen. The per-app
 * screen lists that app's drawings, then a "More Apps" row, then the app rows, and opens the
 * gallery with the indexes it was given. Each test first starts the app with a cached app list
 * through the splash screen.
 */
package com.obvador.draw3d;

import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.obvador.draw3d.Activity.DrawMoreSingleActivity;
import com.obvador.draw3d.Activity.ImageGallery;
import com.obvador.draw3d.Activity.MainActivity;
import com.obvador.draw3d.Share.Urls;

import org.json.JSONArray;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DrawMoreTest {
    @Rule public AppRule app = new AppRule();
    MainActivity main;
    LinearLayout list;

    /** Starts the app (splash with a cached app list, then main) and opens Draw More from the drawer. */
    private void openDrawMore() throws Exception {
        main = HomeTest.startMainWithAppCache();
        ListView drawer = (ListView) main.findViewById(R.id.drawer_list);
        drawer.performItemClick(drawer, 1, drawer.getItemIdAtPosition(1));
        // The Draw More layout is added after the drawer click, so the test waits for it to exist
        // before reading it.
        AppRule.waitFor(() -> main.findViewById(R.id.ll_draw_more) != null);
        list = (LinearLayout) main.findViewById(R.id.ll_draw_more);
    }

    private static List<String> titles(LinearLayout rows, int id) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < rows.getChildCount(); i++) {
            // Reads one TextView, by the given id, from each row, in row order.
            out.add(((TextView) rows.getChildAt(i).findViewById(id)).getText().toString());
        }
        return out;
    }

    @Test
    public void listsTheOtherAppsAndCachesThem() throws Exception {
        openDrawMore();
        AppRule.waitFor(() -> list.getChildCount() > 0);
        assertEquals(Arrays.asList("Draw Animals", "Draw Cars"), titles(list, R.id.tv_draw_more_name));
        // The loaded list is written back to the "splashdata" preference, which must hold exactly
        // these two apps with their packages.
        JSONArray cached = new JSONArray(PreferenceManager.getDefaultSharedPreferences(main).getString("splashdata", "[]"));
        assertEquals(2, cached.length());
        assertEquals("com.obvador.drawcars", cached.getJSONObject(1).getString("Package"));
    }

    @Test
    public void badBodyShowsTheRetryPanelAndRetryListsTheApps() throws Exception {
        // A path the server has no file for, so the load fails and the retry panel must appear
        // while the list is hidden.
        Urls.DRAW_MORE_URL = app.server.url() + "/missing";
        openDrawMore();
        View panel = main.findViewById(R.id.ll_no_internet_drow_more);
        AppRule.waitFor(() -> panel.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, list.getVisibility());

        Urls.DRAW_MORE_URL = app.server.url() + "/apps";
        // Retry reloads from the restored URL; success hides the panel and shows both app rows
        // again.
        main.findViewById(R.id.tv_retry_drow_more).performClick();
        AppRule.waitFor(() -> list.getChildCount() == 2);
        assertEquals(View.GONE, panel.getVisibility());
        assertEquals(View.VISIBLE, list.getVisibility());
    }

    @Test
    public void appRowOpensItsDrawingsThenMoreAppsThenAppRows() throws Exception {
        openDrawMore();
        AppRule.waitFor(() -> list.getChildCount() > 1);
        list.getChildAt(1).findViewById(R.id.ll_draw_more_row).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(DrawMoreSingleActivity.class.getName(), intent.getComponent().getClassName());
        // The per-app screen gets the index of the clicked app row, here 1.
        assertEquals(1, intent.getIntExtra("pos", -1));

        DrawMoreSingleActivity single = Robolectric.buildActivity(DrawMoreSingleActivity.class, intent).setup().get();
        LinearLayout rows = (LinearLayout) single.findViewById(R.id.ll_draw_more);
        AppRule.waitFor(() -> rows.getChildCount() > 0);
        // Three drawings, then the "More Apps" header row, then the app list.
        assertEquals(Arrays.asList("3D Sports Car", "3D Truck", "3D Bus", "More Apps", "Draw Animals", "Draw Cars"),
                titles(rows, R.id.tv_title));

        rows.getChildAt(2).performClick();
        Intent gallery = shadowOf(single).getNextStartedActivity();
        assertEquals(ImageGallery.class.getName(), gallery.getComponent().getClassName());
        assertEquals("DrawMore", gallery.getStringExtra("from"));
        assertEquals(1, gallery.getIntExtra("pos", -1));
        // Row 2 is the third drawing, so the gallery gets the app index as pos and the drawing
        // index as position.
        assertEquals(2, gallery.getIntExtra("position", -1));
    }

    @Test
    public void appWithNoDrawingsListsMoreAppsThenAppRows() throws Exception {
        // This page file is emptied before anything starts. The chosen app's screen must then skip
        // straight to the header and app rows.
        app.serveWith("pages/22.json", "{\"data\":[]}");
        openDrawMore();
        AppRule.waitFor(() -> list.getChildCount() > 1);
        list.getChildAt(1).findViewById(R.id.ll_draw_more_row).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        DrawMoreSingleActivity single = Robolectric.buildActivity(DrawMoreSingleActivity.class, intent).setup().get();
        LinearLayout rows = (LinearLayout) single.findViewById(R.id.ll_draw_more);
        AppRule.waitFor(() -> rows.getChildCount() > 0);
        assertEquals(Arrays.asList("More Apps", "Draw Animals", "Draw Cars"), titles(rows, R.id.tv_title));
    }
}
