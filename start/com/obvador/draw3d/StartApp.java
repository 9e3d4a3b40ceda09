/*
 * Launches the app without asserting anything and prints what its main screen shows. A
 * ContentServer over stubs/data answers every request. The splash is stepped until it records a
 * started activity, and that intent is used to build MainActivity. MainActivity is then stepped
 * until its home list has rows. Each wait is capped at 300 steps of 50 ms looper time plus 20 ms
 * of real time, and the server is stopped in finally even when a step throws.
 */
package com.obvador.draw3d;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.ListView;
import android.widget.TextView;

import com.obvador.draw3d.Activity.MainActivity;
import com.obvador.draw3d.Activity.SplashActivity;
import com.obvador.draw3d.Model.DrawerItem;
import com.obvador.draw3d.Model.common;
import com.obvador.draw3d.Share.Share;
import com.obvador.draw3d.Share.Urls;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.time.Duration;

import contentserver.ContentServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app on the Robolectric host, as the launcher would: the content server of stubs/
 * serves the app's requests, the splash opens the main screen, and what that screen shows is
 * printed. Run it with the start command of the README; it checks nothing.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        ContentServer server = ContentServer.start(new File("stubs/data"));
        // Settings only: the app's endpoints and the JVM's proxy point at the content server.
        Urls.BASE_URL = server.url() + "/art_work";
        Urls.DRAW_MORE_URL = server.url() + "/apps";
        // Plain HTTP requests made through java.net honour these properties, so requests to hosts
        // other than the two endpoints also reach the server.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.port()));
        try {
            SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
            Intent next = null;
            // If no activity is recorded within 300 steps, next stays null and the line below
            // prints "nothing".
            for (int i = 0; i < 300 && next == null; i++) {
                step();
                next = shadowOf(splash).getNextStartedActivity();
            }
            System.out.println("Splash opened: " + (next == null ? "nothing" : next.getComponent().getClassName()));
            System.out.println("Install reports recorded by the server: " + server.reports().size());

            MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
            RecyclerView rows = (RecyclerView) main.findViewById(R.id.recyclerViewHome);
            // The loop stops as soon as the adapter exists with at least one item, or after 300
            // steps.
            for (int i = 0; i < 300 && (rows.getAdapter() == null || rows.getAdapter().getItemCount() == 0); i++) {
                step();
            }
            System.out.println("Toolbar title: " + ((TextView) main.findViewById(R.id.tv_menu_title)).getText());
            ListView drawer = (ListView) main.findViewById(R.id.drawer_list);
            System.out.println("Drawer entries:");
            for (int i = 0; i < drawer.getAdapter().getCount(); i++) {
                System.out.println("  " + ((DrawerItem) drawer.getAdapter().getItem(i)).getItemName());
            }
            System.out.println("Home rows:");
            // Share.all_list is the static list the home screen's rows come from; each entry
            // prints its row type, category and type.
            for (common c : Share.all_list) {
                System.out.println("  [" + c.row_type + "] " + c.category + " (" + c.type + ")");
            }
        } finally {
            server.stop();
        }
    }

    private static void step() throws InterruptedException {
        // idleFor moves the looper clock forward 50 ms, running delayed posts that fall due. The
        // real sleep gives background threads time to finish their network work and post results.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        Thread.sleep(20);
    }
}
