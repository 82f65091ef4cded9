/*
 * Checks the order of the first launch. A LauncherActivity built before the splash has set up the
 * app finishes at once, and the restart from AppStart comes up as a SplashActivity. The activity
 * after the splash is a LauncherActivity that stays open. The final checks read the splash's init
 * flag and the server's record of a /service/V2/init request.
 */
package veltavo.perfect.sweet.makeup.camera.virtual.makeover;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import localserver.LocalServer;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.activity.LauncherActivity;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.activity.SplashActivity;

/** The start: home sends an app the splash hasn't set up through the splash's startup tasks, then comes back. */
@RunWith(RobolectricTestRunner.class)
public class StartupTest {
    private LocalServer server;

    @Before
    public void phone() {
        // The server is kept so the test can ask which requests reached it.
        server = LocalServerSetup.start();
        AppStart.phoneStorage();
    }

    @Test
    public void homeRunsTheStartupTasksThroughTheSplashFirst() throws Exception {
        LauncherActivity first = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        assertTrue(first.isFinishing());
        Activity splash = AppStart.restart();
        assertTrue(splash instanceof SplashActivity);

        Activity home = AppStart.next(splash);
        assertTrue(home instanceof LauncherActivity);
        assertFalse(home.isFinishing());
        assertTrue(SplashActivity.isInitializedByThisVersion());
        assertFalse(server.received("/service/V2/init").isEmpty());
    }
}
