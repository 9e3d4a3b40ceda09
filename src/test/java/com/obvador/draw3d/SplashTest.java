/*
 * Checks that SplashActivity always opens MainActivity and reports the install to the server held
 * by AppRule at most once. The flag IS_USER_INSTSLLED becomes "true" only after a successful
 * report and stays unset when the device is offline or the server is stopped. next uses
 * AppRule.waitFor because MainActivity is not started during setup itself.
 */
package com.obvador.draw3d;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.obvador.draw3d.Activity.MainActivity;
import com.obvador.draw3d.Activity.SplashActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SplashTest {
    @Rule public AppRule app = new AppRule();

    /** Launches the splash, checks that it opens MainActivity, and returns its install flag. */
    private String splashFlag() throws Exception {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertEquals(MainActivity.class.getName(), next(splash).getComponent().getClassName());
        // getPreferences is tied to the activity class, so a second SplashActivity instance reads
        // the flag the first one wrote.
        return splash.getPreferences(Context.MODE_PRIVATE).getString("IS_USER_INSTSLLED", null);
    }

    static Intent next(Activity a) throws Exception {
        Intent[] got = new Intent[1];
        // The assignment inside the lambda keeps the intent, because getNextStartedActivity
        // consumes it. The one-element array is needed since a lambda can only capture effectively
        // final locals.
        AppRule.waitFor(() -> (got[0] = shadowOf(a).getNextStartedActivity()) != null);
        return got[0];
    }

    @Test
    public void reportsTheInstallOnceThenOpensMain() throws Exception {
        // The device fields are set so the report's manufacturer can be checked. On the second
        // launch the flag is already "true", so the server's count stays at 1.
        ShadowBuild.setManufacturer("acme");
        ShadowBuild.setProduct("widget");
        assertEquals("true", splashFlag());
        assertEquals(1, app.server.reports().size());
        assertEquals("com.obvador.draw3d", app.server.reports().get(0).get("app_name"));
        assertEquals("acme", app.server.reports().get(0).get("manufacturer"));
        assertEquals("true", splashFlag());
        assertEquals(1, app.server.reports().size());
    }

    @Test
    public void offlineSendsNoReportAndStillOpensMain() throws Exception {
        HomeTest.offline();
        assertNull(splashFlag());
        assertEquals(0, app.server.reports().size());
    }

    @Test
    public void failedReportLeavesTheFlagUnset() throws Exception {
        // With the server stopped the report fails, so the flag stays null while MainActivity
        // still opens.
        app.server.stop();
        assertNull(splashFlag());
    }
}
