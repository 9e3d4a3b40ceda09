/*
 * Gives each test its own local content server. The app's base URLs and the JVM's HTTP proxy
 * properties are both pointed at that server, so all plain HTTP traffic reaches it. The rule also
 * empties the static shared lists before the test and stops the server and clears the proxy
 * afterwards. Tests wait on the app's asynchronous work with waitFor, which steps the main looper.
 */
package com.obvador.draw3d;

import android.os.Looper;

import com.obvador.draw3d.Share.Share;
import com.obvador.draw3d.Share.Urls;

import org.apache.commons.io.FileUtils;
import org.junit.rules.ExternalResource;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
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
        serve(new File("stubs/data"));
        // These lists and SELECTED are static and would otherwise carry rows over from earlier
        // tests.
        Share.datalist.clear();
        Share.all_list.clear();
        Share.applicationlist.clear();
        Share.al_appsModels.clear();
        Share.SELECTED = 0;
    }

    private void serve(File data) throws IOException {
        server = ContentServer.start(data);
        Urls.BASE_URL = server.url() + "/art_work";
        Urls.DRAW_MORE_URL = server.url() + "/apps";
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.port()));
    }

    /** Serves a copy of stubs/data in which one file, e.g. "pages/14.json", holds the given body. */
    public void serveWith(String file, String body) throws IOException {
        // Works on a copy, so the stubs directory on disk is never changed by a test.
        File data = Files.createTempDirectory("data").toFile();
        FileUtils.forceDeleteOnExit(data);
        FileUtils.copyDirectory(new File("stubs/data"), data);
        FileUtils.writeStringToFile(new File(data, file), body, "UTF-8");
        // The new server may listen on another port, which is why serve sets the URLs and proxy
        // port again. Screens started before this call still hold the old URLs.
        server.stop();
        serve(data);
    }

    @Override
    protected void after() {
        server.stop();
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
    }

    /** Runs the main looper (and its delayed tasks) until the condition holds, at most ~10 s. */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        // Each of the 400 rounds advances the looper's clock by 50 ms and sleeps 25 ms of real
        // time, so background threads can finish. After the last round the condition is checked
        // once more and the test fails if it still does not hold.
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
