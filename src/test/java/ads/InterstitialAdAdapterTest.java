/*
 * Builds an interstitial adapter on a live activity with a callback that counts ad requests and
 * records a load failure, then polls the main looper until that failure arrives. The assertions
 * check four things: how many requests were made, the reported ad type, the placement-and-message
 * text, and that showAd returns false. Finally it checks that onDestroy marks the adapter
 * destroyed.
 */
package ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.lanroRel.AdEvents;
import com.lanroRel.PFADInitParam;

import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The live camera's interstitial placement: once the ads SDK has initialized, the placement asks
 * for an ad, gets none, reports the failure to its controller (so the camera goes on without an
 * ad), and has nothing to show.
 */
@RunWith(RobolectricTestRunner.class)
public class InterstitialAdAdapterTest {

    @Test
    public void placementWithoutAnAdReportsTheFailureAndShowsNothing() throws InterruptedException {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AtomicInteger requested = new AtomicInteger();
        AtomicReference<String> failure = new AtomicReference<>();
        AtomicInteger failedType = new AtomicInteger();
        // The callback overrides only the request and failure hooks. Atomics hold what they
        // record, so the polling loop and the assertions read values written on whatever thread
        // the adapter reports from.
        AdEvents.Callback controller = new AdEvents.Callback() {
            @Override
            public void onAdRequested(int adType, String placementId, int requestedAd) {
                requested.incrementAndGet();
            }

            @Override
            public void onAdLoadFailed(int adType, String placementId, int requestedAd, int adNumber, boolean adFreeNotice, String message) {
                failedType.set(adType);
                failure.set(placementId + ": " + message);
            }
        };

        InterstitialAdAdapter adapter = new InterstitialAdAdapter(activity,
                PFADInitParam.create().setUnitId("ymk_android_live_cam_interstitial_ad3"), controller);
        // Polls at most 500 times with a 10 ms sleep each, about five seconds in all. Each pass
        // runs pending main-looper tasks and the loop stops once a failure is recorded; if none
        // comes, the assertions below fail.
        for (int i = 0; i < 500 && failure.get() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }

        assertEquals(1, requested.get());
        assertEquals(30, failedType.get());
        // The recorded text is placementId, a colon and space, then the adapter's message, so this
        // checks both the unit id passed in and the reported reason.
        assertEquals("ymk_android_live_cam_interstitial_ad3: No fill", failure.get());
        assertFalse(adapter.showAd());
        adapter.onDestroy();
        assertTrue(adapter.isDestroyed());
    }
}
