package ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.FrameLayout;

import com.lanroRel.AdManager;
import com.lanroRel.PFADInitParam;
import com.lanroRel.PFAdViewResult;

import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;


/**
 * The launcher's native ad tile: once the ads SDK is ready the adapter loads a native ad, gets
 * none, tells its placement (type 26, as a failed load with no earlier ad to fall back on) and
 * puts nothing in the tile.
 */
@RunWith(RobolectricTestRunner.class)
public class NativeAdAdapterTest {

    @Test
    public void tileWithoutAnAdReportsTheFailureAndRendersNothing() throws InterruptedException {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AtomicReference<String> failure = new AtomicReference<>();
        AdManager.Listener placement = new AdManager.Listener() {
            @Override
            public void onAdFailed(int adType, String placementId, int requestedAd, int adNumber, boolean hasPendingAd, String message) {
                failure.set(adType + " " + placementId + " pending=" + hasPendingAd);
            }
        };
        PFADInitParam param = PFADInitParam.create().setUnitId("ymk_android_launcher_tile_ad5").setNativeEnabled(true).setPreloadEnabled(true);

        NativeAdAdapter adapter = new NativeAdAdapter(activity, param, placement);
        for (int i = 0; i < 500 && failure.get() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }

        assertEquals("26 ymk_android_launcher_tile_ad5 pending=false", failure.get());
        assertFalse(adapter.isLoaded());
        assertEquals(PFAdViewResult.ViewError.AD_NULL, adapter.renderView(new FrameLayout(activity), null).error);
        adapter.destroy();
    }
}
