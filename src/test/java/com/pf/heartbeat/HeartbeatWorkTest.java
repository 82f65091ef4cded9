/*
 * Checks the app's background work through WorkManager. Globals.startHeartbeat must enqueue the
 * unique "PF_WORKMANAGER_CHECK_ALL" work, and that work keeps one entry with the same id after
 * TargetNWorkManager.recheckWork runs. PfWorkManager's notification work must send one request to
 * the local server's "/heartbeat" path and record a last run time. checkAll polls because the
 * enqueue completes off the test thread.
 */
package com.pf.heartbeat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.Globals;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.LocalServerSetup;

import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;

import localserver.LocalServer;
import org.robolectric.RobolectricTestRunner;

/** Background work: the periodic check the app's start enqueues exists once, however often the app starts; the notice ping reaches its server and counts as a run. */
@RunWith(RobolectricTestRunner.class)
public class HeartbeatWorkTest {

    /**
     * Polls up to 100 times, 50 ms apart, for about 5 s in all. On timeout it returns an empty
     * list, so the size assertion fails instead of the test hanging.
     */
    private static List<WorkInfo> checkAll() throws Exception {
        // The recheck runs on the io scheduler; WorkManager answers from its database.
        for (int i = 0; i < 100; i++) {
            List<WorkInfo> infos = WorkManager.getInstance().getWorkInfosForUniqueWork("PF_WORKMANAGER_CHECK_ALL").get();
            if (!infos.isEmpty()) {
                return infos;
            }
            Thread.sleep(50);
        }
        return Collections.emptyList();
    }

    @Test
    public void periodicCheckIsScheduledOnceOverTwoStarts() throws Exception {
        Globals.startHeartbeat();
        List<WorkInfo> first = checkAll();
        assertEquals(1, first.size());

        TargetNWorkManager.recheckWork(true);
        // Gives recheckWork's background pass time to enqueue a second entry if it would; checkAll
        // alone returns as soon as one entry exists.
        Thread.sleep(500);
        List<WorkInfo> second = checkAll();
        assertEquals(1, second.size());
        // The same id shows the existing work was kept rather than replaced by new work.
        assertEquals(first.get(0).getId(), second.get(0).getId());
    }

    @Test
    public void noticePingReachesTheHeartbeatServerAndRecordsARun() {
        LocalServer server = LocalServerSetup.start();
        Globals.startHeartbeat();
        PfWorkManager manager = PfWorkManager.getInstance();
        PfWorkManager.WorkSpec spec = manager.getWorkFor(PfWorkManager.DataType.NOTIFICATION).getSpec();
        // -1 is what getLastRunTime reports before the work has run in this test.
        assertEquals(-1L, PfWorkManager.getLastRunTime(spec));

        manager.runWork(PfWorkManager.DataType.NOTIFICATION);

        // Exactly one request is counted, so the run must have finished its request by the time
        // runWork returned.
        assertEquals(1, server.received("/heartbeat").size());
        assertTrue(PfWorkManager.getLastRunTime(spec) > 0);
    }
}
