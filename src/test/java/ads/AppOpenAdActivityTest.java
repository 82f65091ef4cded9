/*
 * Runs AppOpenAdActivity under Robolectric with a fake AppOpenAd whose show() at once reports
 * onAdShowedFullScreenContent to the callback set on it. The ad and a recording callback are
 * handed to the Companion's pending param before the activity is set up, and the test then checks
 * that onAdFailed never ran.
 */
package ads;

import static org.junit.Assert.assertNull;

import android.app.Activity;

import app.ads2.AppOpenAdHolder;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.appopen.AppOpenAd;
import com.lanroRel.PFADInitParam;
import com.lanroRel.activity.AppOpenAdActivity;

import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The app open ad's screen: an ad that shows on screen is not reported to the adapter as a failed
 * show.
 */
@RunWith(RobolectricTestRunner.class)
public class AppOpenAdActivityTest {

    @Test
    public void anAdShownOnScreenIsNotReportedAsFailed() {
        // The fake keeps whatever callback is set on it, and show() calls that callback, so a
        // callback must be set before show.
        AppOpenAd ad = new AppOpenAd() {
            private FullScreenContentCallback callback;

            @Override
            public FullScreenContentCallback getFullScreenContentCallback() {
                return callback;
            }

            @Override
            public void setFullScreenContentCallback(FullScreenContentCallback callback) {
                this.callback = callback;
            }

            @Override
            public void show(Activity activity) {
                callback.onAdShowedFullScreenContent();
            }
        };
        // Lets the anonymous callback record a failure the test can read; it stays null unless
        // onAdFailed is called.
        AtomicReference<String> failure = new AtomicReference<>();
        // Set before buildActivity so the pending ad is in place when the activity starts.
        AppOpenAdActivity.Companion.setPendingAdParam(new AppOpenAdHolder()
                .setAppOpenAd(ad)
                .setInitParam(PFADInitParam.create().setUnitId("ymk_android_app_open_ad"))
                .setCallback(new AppOpenAdHolder.AppOpenCallback() {
                    @Override
                    public void onAdFailed(String msg) {
                        failure.set("failed: " + msg);
                    }

                    @Override
                    public void onAdClosed() {
                    }
                }));

        // setup() drives the activity through create, start and resume, which is where the ad gets
        // shown.
        Robolectric.buildActivity(AppOpenAdActivity.class).setup();

        assertNull(failure.get());
    }
}
