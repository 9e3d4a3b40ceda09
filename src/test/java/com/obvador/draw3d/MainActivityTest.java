/*
 * Checks MainActivity's drawer navigation, its share and contact entries, how it reacts to unusual
 * extras, and the back button. Every test starts from the activity returned by
 * HomeTest.startMainWithAppCache. tap clicks a drawer row by position, drains the looper and
 * returns the next intent the activity started, or null when it started none. The screen shown is
 * identified by the class of the fragment in main_layout and by the toolbar title text.
 */
package com.obvador.draw3d;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AlertDialog;
import android.widget.ListView;
import android.widget.TextView;

import com.obvador.draw3d.Activity.CustomDrawingActivity;
import com.obvador.draw3d.Activity.MainActivity;
import com.obvador.draw3d.Fragment.DrawMoreFragment;
import com.obvador.draw3d.Fragment.HomeFragment;
import com.obvador.draw3d.Fragment.MyFavoriteFragment;
import com.obvador.draw3d.Fragment.MySavedFragment;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @Rule public AppRule app = new AppRule();
    MainActivity main;
    ListView drawer;

    @Before
    public void startMain() throws Exception {
        main = HomeTest.startMainWithAppCache();
        drawer = (ListView) main.findViewById(R.id.drawer_list);
    }

    private Intent tap(int position) {
        // performItemClick fires the list's item listener as a real tap would, with the row id
        // taken from the adapter. getNextStartedActivity consumes the intent it returns, so each
        // tap sees only its own.
        drawer.performItemClick(drawer, position, drawer.getItemIdAtPosition(position));
        ShadowLooper.idleMainLooper();
        return shadowOf(main).getNextStartedActivity();
    }

    @Test
    public void drawerEntriesShowTheirScreenAndTitle() {
        Class<?>[] screens = {HomeFragment.class, DrawMoreFragment.class, MyFavoriteFragment.class, MySavedFragment.class};
        int[] titles = {R.string.app_name, R.string.drawMore, R.string.myFavorite, R.string.mySaved};
        // Positions index both screens and titles. Visiting 1, 2, 3 and then 0 makes every tap
        // change the screen and ends back on Home.
        for (int p : new int[]{1, 2, 3, 0}) {
            tap(p);
            assertEquals(screens[p], main.getSupportFragmentManager().findFragmentById(R.id.main_layout).getClass());
            assertEquals(main.getString(titles[p]), ((TextView) main.findViewById(R.id.tv_menu_title)).getText().toString());
            // The drawer marks the row of the screen shown.
            ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS);
            for (int row = 0; row < drawer.getChildCount(); row++) {
                // The tapped row must show drawer_selected and every other row colour 0, which is
                // fully transparent; the cast requires each row background to be a ColorDrawable.
                int marked = row == p ? main.getResources().getColor(R.color.drawer_selected) : 0;
                assertEquals(marked, ((ColorDrawable) drawer.getChildAt(row).getBackground()).getColor());
            }
        }
        // Position 4 starts CustomDrawingActivity as a separate activity rather than swapping a
        // fragment.
        assertEquals(CustomDrawingActivity.class.getName(), tap(4).getComponent().getClassName());
    }

    @Test
    public void shareAppAndContactUsStartTheirIntents() {
        // Entry 5 starts a chooser; the SEND intent wrapped in it carries text ending in this
        // package's id query.
        Intent share = tap(5).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("?id=com.obvador.draw3d"));

        // With no activity registered for mailto, entry 6 starts nothing. After one is registered
        // for exactly this SENDTO intent, the same tap starts it with the support address as the
        // only recipient.
        assertNull("no email app: nothing is started", tap(6));
        ResolveInfo mail = new ResolveInfo();
        mail.activityInfo = new ActivityInfo();
        mail.activityInfo.packageName = "mail.example";
        mail.activityInfo.name = "mail.example.Compose";
        shadowOf(main.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:")), mail);
        Intent email = tap(6);
        assertEquals(Intent.ACTION_SENDTO, email.getAction());
        assertEquals("mailto:", email.getDataString());
        assertArrayEquals(new String[]{"support@app.example"}, email.getStringArrayExtra(Intent.EXTRA_EMAIL));
    }

    @Test
    public void extrasWithoutAPageOpenTheScreenWithNoPage() {
        // An intent that carries only "from" and no page leaves main_layout with no fragment.
        MainActivity other = Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("from", "Share")).setup().get();
        assertNull(other.getSupportFragmentManager().findFragmentById(R.id.main_layout));
    }

    @Test
    public void backClosesAnOpenDrawerElseAsksBeforeLeaving() {
        DrawerLayout layout = (DrawerLayout) main.findViewById(R.id.drawer_layout);
        // false skips the animation, so the drawer is open at once. Back then only closes it and
        // shows no dialog.
        layout.openDrawer(GravityCompat.START, false);
        main.onBackPressed();
        assertFalse(ShadowDialog.getLatestDialog() instanceof AlertDialog);
        layout.closeDrawer(GravityCompat.START, false);

        // With the drawer closed, back shows a confirmation and the activity only finishes after
        // the positive button.
        main.onBackPressed();
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(ask.isShowing());
        assertFalse(main.isFinishing());
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(main.isFinishing());
    }
}
