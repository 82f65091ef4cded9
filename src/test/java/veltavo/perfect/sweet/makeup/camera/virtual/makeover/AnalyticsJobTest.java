/*
 * Checks analytics in two ways. One test opens NoticeActivity against the local server, waits on
 * the logging scheduler, runs the heartbeat's flush work, then looks for the page-view event among
 * the events the server received. The other builds live-camera tryout events and checks the
 * intensity string each one records.
 */
package veltavo.perfect.sweet.makeup.camera.virtual.makeover;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonObject;
import com.pf.heartbeat.PfWorkManager;
import com.pf.ymk.model.YMKFeatures.EventFeature;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.activity.NoticeActivity;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.clflurry.YMKApplyBaseEvent;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.clflurry.YMKTryoutEvent;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import localserver.LocalServer;
import localserver.endpoints.AnalyticsEndpoints;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import ycl.daltarex.clflurry.CLFlurryAgentHelper;

/** Analytics: an event a screen logs reaches the analytics service on the heartbeat's flush. */
@RunWith(RobolectricTestRunner.class)
public class AnalyticsJobTest {

    @Test
    public void eventLoggedOnAScreenArrivesAfterTheFlush() throws Exception {
        LocalServer server = LocalServerSetup.start();
        Robolectric.buildActivity(NoticeActivity.class).setup();
        CountDownLatch logged = new CountDownLatch(1);
        // A countdown queued on the same scheduler the screen logs through, awaited for up to 5
        // seconds, gives the logging work a point to reach before the flush; if it never runs, the
        // test fails.
        CLFlurryAgentHelper.SCHEDULER.scheduleDirect(logged::countDown);
        assertTrue(logged.await(5, TimeUnit.SECONDS));

        // The heartbeat is started first, and then the FLUSH work is run directly instead of
        // waiting for its schedule.
        Globals.startHeartbeat();
        PfWorkManager.getInstance().runWork(PfWorkManager.DataType.FLUSH);

        boolean arrived = false;
        // Any received event named YMK_PageView_Notice is enough; other events and their order are
        // ignored.
        for (JsonObject e : AnalyticsEndpoints.events(server)) {
            arrived |= "YMK_PageView_Notice".equals(e.get("name").getAsString());
        }
        assertTrue(arrived);
    }

    /** A live retouch tryout (LiveRetouchPanel.createTryoutEvent): a reshape reset to -1000 reports "0", the smoother its value. */
    @Test
    public void tryoutIntensityFollowsTheFeaturesSlider() {
        YMKTryoutEvent reshape = new YMKTryoutEvent(EventFeature.NoseTip, YMKTryoutEvent.Page.LIVE_CAM);
        // The key is the feature's name followed by _intensity, and the value is stored as a
        // string.
        YMKApplyBaseEvent.addIntensityValue(EventFeature.NoseTip, -1000, reshape);
        assertEquals("0", reshape.extraParams.get("NoseTip_intensity"));

        YMKTryoutEvent smoother = new YMKTryoutEvent(EventFeature.SkinSmoothener, YMKTryoutEvent.Page.LIVE_CAM);
        YMKApplyBaseEvent.addIntensityValue(EventFeature.SkinSmoothener, 70, smoother);
        assertEquals("70", smoother.extraParams.get("SkinSmoothener_intensity"));
    }
}
