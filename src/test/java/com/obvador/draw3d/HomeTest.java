/*
 * Tests the home list, which holds the drawings of the page JSON followed by the apps from the
 * cached "splashdata" list, leaving out the app itself. Each row in Share.all_list carries a row
 * type: 1 for a drawing, 2 for an app and 3 for the "More Apps" header. The tests cover an offline
 * retry that rebuilds the rows from the earlier load, the retry panel when loading fails, and a
 * row click that opens the gallery. startMainWithAppCache is also used by the Draw More and
 * Favorites tests.
 */
package com.obvador.draw3d;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.preference.PreferenceManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.obvador.draw3d.Activity.ImageGallery;
import com.obvador.draw3d.Activity.MainActivity;
import com.obvador.draw3d.Activity.SplashActivity;
import com.obvador.draw3d.Adapter.HomeAdapter;
import com.obvador.draw3d.Model.common;
import com.obvador.draw3d.Share.Share;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {
    @Rule public AppRule app = new AppRule();
    MainActivity main;
    RecyclerView rows;

    /** Caches the server's whole app list (own entry included) as Draw More would, then splash, then main. */
    static MainActivity startMainWithAppCache() throws Exception {
        // Stores the "Applications" array from the stub apps.json unchanged, including the app's
        // own entry, which home and Draw More must filter out.
        String apps = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/data/apps.json")), "UTF-8"))
                .getJSONArray("Applications").toString();
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
                .edit().putString("splashdata", apps).commit();
        // Main is started with the intent the splash screen fired, so it gets whatever extras the
        // splash passed on.
        Intent intent = SplashTest.next(Robolectric.buildActivity(SplashActivity.class).setup().get());
        return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
    }

    private void start() throws Exception {
        main = startMainWithAppCache();
        rows = (RecyclerView) main.findViewById(R.id.recyclerViewHome);
    }

    private static List<String> listed() {
        List<String> out = new ArrayList<>();
        for (common c : Share.all_list) {
            // For example a drawing of category "3D Cube" becomes "1 3D Cube".
            out.add(c.row_type + " " + c.category);
        }
        return out;
    }

    static void offline() {
        // A null active network is what the app sees as offline.
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    }

    @Test
    public void listsThePageDrawingsThenTheCachedAppsButNotItself() throws Exception {
        start();
        AppRule.waitFor(() -> rows.getAdapter() != null);
        assertEquals(Arrays.asList("1 3D Cube", "1 3D Stairs", "1 3D Hole", "2 Draw Animals", "2 Draw Cars"), listed());
        assertEquals(5, rows.getAdapter().getItemCount());
    }

    @Test
    public void offlineRetryRebuildsRowsFromTheEarlierLoad() throws Exception {
        start();
        AppRule.waitFor(() -> rows.getAdapter() != null);
        offline();
        main.findViewById(R.id.tv_retry_home).performClick();
        // Offline, retry rebuilds from the rows already loaded and inserts the "3 More Apps"
        // header between drawings and apps, giving 6 rows instead of 5.
        assertEquals(Arrays.asList("1 3D Cube", "1 3D Stairs", "1 3D Hole", "3 More Apps", "2 Draw Animals", "2 Draw Cars"), listed());
        assertEquals(6, rows.getAdapter().getItemCount());
    }

    @Test
    public void offlineAfterAnEmptyPageListsMoreAppsThenTheApps() throws Exception {
        app.serveWith("pages/14.json", "{\"data\":[]}");
        start();
        AppRule.waitFor(() -> rows.getAdapter() != null);
        offline();
        main.findViewById(R.id.tv_retry_home).performClick();
        // With an empty page the rebuilt list is only the header and the two apps.
        AppRule.waitFor(() -> rows.getChildCount() == 3);
        assertEquals(Arrays.asList("3 More Apps", "2 Draw Animals", "2 Draw Cars"), listed());
    }

    @Test
    public void drawingWithoutAThumbnailIsListed() throws Exception {
        // A drawing with no thumb_image and a single step must still get a row, described as "1
        // Steps".
        app.serveWith("pages/14.json",
                "{\"data\":[{\"category\":\"Bare\",\"type\":\"easy\",\"steps\":[{\"images\":[{\"image\":\"a.png\"}]}]}]}");
        start();
        AppRule.waitFor(() -> rows.getChildCount() == 3);
        assertEquals("1 Steps", ((TextView) rows.getChildAt(0).findViewById(R.id.tv_description)).getText().toString());
    }

    @Test
    public void drawingRowReboundAsAnAppRowHidesItsLevelAndSteps() throws Exception {
        start();
        AppRule.waitFor(() -> rows.getAdapter() != null);
        HomeAdapter adapter = (HomeAdapter) rows.getAdapter();
        // A single holder is bound first to drawing row 0 and then to app row 3. The app bind must
        // hide the level area and clear the description the drawing bind set.
        HomeAdapter.ViewHolder holder = adapter.onCreateViewHolder(rows, 0);
        adapter.onBindViewHolder(holder, 0);
        adapter.onBindViewHolder(holder, 3);
        assertEquals("Draw Animals", holder.tv_title.getText().toString());
        assertEquals(View.GONE, holder.ll_level_main.getVisibility());
        assertEquals("", holder.tv_description.getText().toString());
    }

    @Test
    public void retryPanelShowsWhenTheServerFailsOrOfflineWithoutCache() throws Exception {
        // With the server stopped, the page request fails and the retry panel replaces the list.
        app.server.stop();
        start();
        AppRule.waitFor(() -> main.findViewById(R.id.ll_no_internet_home).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, rows.getVisibility());

        offline();
        // Started again while offline, the panel is already shown when setup returns, without
        // waiting.
        start();
        assertEquals(View.VISIBLE, main.findViewById(R.id.ll_no_internet_home).getVisibility());
        assertEquals(View.GONE, rows.getVisibility());
    }

    @Test
    public void rowClickOpensTheGalleryAtThatDrawing() throws Exception {
        start();
        AppRule.waitFor(() -> rows.getChildCount() > 1);
        // Clicking the second drawing opens the gallery at index 1, marked as coming from "Home".
        rows.getChildAt(1).findViewById(R.id.ll_row).performClick();
        Intent gallery = shadowOf(main).getNextStartedActivity();
        assertEquals(ImageGallery.class.getName(), gallery.getComponent().getClassName());
        assertEquals(1, gallery.getIntExtra("position", -1));
        assertEquals("Home", gallery.getStringExtra("from"));
    }
}
