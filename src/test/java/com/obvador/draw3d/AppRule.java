package com.obvador.draw3d;

import android.os.Looper;

import com.obvador.draw3d.Share.Share;
import com.obvador.draw3d.Share.Urls;

import org.junit.rules.ExternalResource;

import java.io.File;
import java.time.Duration;
import java.util.concurrent.Callable;

import contentserver.ContentServer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Each test starts the content server of stubs/, points the app at it by settings only, and
 * begins with empty shared lists (they are static and outlive a test).
 */
public class AppRule extends ExternalResource {
    public ContentServer server;

    @Override
    protected void before() throws Throwable {
        server = ContentServer.start(new File("stubs/data"));
        Urls.BASE_URL = server.url() + "/art_work";
        Urls.DRAW_MORE_URL = server.url() + "/apps";
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.port()));
        Share.datalist.clear();
        Share.all_list.clear();
        Share.applicationlist.clear();
        Share.al_appsModels.clear();
        Share.SELECTED = 0;
    }

    @Override
    protected void after() {
        server.stop();
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
    }

    /** Runs the main looper (and its delayed tasks) until the condition holds, at most ~10 s. */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 400; i++) {
            if (condition.call()) {
                return;
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(25);
        }
        assertTrue("condition not reached", condition.call());
    }
}
