/*
 * Checks Globals' activity registry and finish tasks. A launcher opened through AppStart and a
 * plain activity are registered, looked up by kind, then finished together. Of two scheduled
 * tasks, one is cancelled, so finishing runs exactly one. Afterwards the test cancels the other
 * task and unregisters both activities, so this static state doesn't carry into other tests.
 */
package veltavo.perfect.sweet.makeup.camera.virtual.makeover;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.activity.LauncherActivity;

import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The open-screen bookkeeping the base activities, the store page and the link router rest on. */
@RunWith(RobolectricTestRunner.class)
public class GlobalsTest {

    @Test
    public void openScreensAreFoundByKindAndClosedTogether() throws Exception {
        final Globals globals = Globals.getInstance();
        final LauncherActivity launcher = AppStart.home();
        final Activity page = Robolectric.buildActivity(Activity.class).setup().get();
        Globals.registerActivity(launcher);
        Globals.registerActivity(page);

        assertSame(launcher, globals.getLauncherActivity());
        assertNull(globals.getActivity(Globals.ActivityType.EditView));
        // While the plain page is still open, it isn't treated as the last activity; after
        // everything finishes, it is.
        assertFalse(Globals.isLastActivity(page));

        final AtomicInteger finishTasksRun = new AtomicInteger();
        // These are two distinct Runnable instances with the same action, so cancelling one leaves
        // the other; a count of 1 shows that only the kept one ran.
        final Runnable kept = finishTasksRun::incrementAndGet;
        final Runnable cancelled = finishTasksRun::incrementAndGet;
        Globals.scheduleTask(kept);
        Globals.scheduleTask(cancelled);
        Globals.cancelTask(cancelled);
        Globals.finishAllActivities();

        assertEquals(1, finishTasksRun.get());
        assertTrue(launcher.isFinishing());
        assertTrue(page.isFinishing());
        assertNull(globals.getLauncherActivity());
        assertTrue(Globals.isLastActivity(page));
        // The registry and the task list are static and outlive this test, so both are cleared
        // here.
        Globals.cancelTask(kept);
        Globals.unregisterActivity(launcher);
        Globals.unregisterActivity(page);
    }
}
