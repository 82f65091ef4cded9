package veltavo.perfect.sweet.makeup.camera.virtual.makeover.activity;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.lanroRel.AdInstance;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.AppStart;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.LocalServerSetup;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.ad.AdConfig;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.ad.AdController2;

/**
 * Home's center ad stops while home is paused (another screen over it) and goes on when home is
 * back. (Apart from HomeCenterAdTest, whose first start must be the first to ask for the ad settings.)
 */
@RunWith(RobolectricTestRunner.class)
public class HomeCenterAdPlaybackTest {

    @Test
    public void centerAdPausesWithHomeAndGoesOnWhenHomeIsBack() throws Exception {
        LocalServerSetup.start();
        AppStart.home().finish(); // the app set up, as its first start leaves it
        ActivityController<LauncherActivity> screen = Robolectric.buildActivity(LauncherActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), LauncherActivity.class)).setup();
        LauncherActivity home = screen.get();
        LauncherFragment2 launcher = (LauncherFragment2) home.getLauncherFragment();
        List<String> calls = new ArrayList<>();
        AdController2 centerAd = new AdController2(AdConfig.createFlatBannerParams(), home);
        centerAd.adInstance = new AdInstance(home, null, null) {
            @Override
            public void onPause() {
                calls.add("pause");
            }

            @Override
            public void onResume() {
                calls.add("resume");
            }
        };
        launcher.setAdBanner(centerAd);

        screen.pause();
        assertEquals(List.of("pause"), calls);
        screen.resume();
        assertEquals(List.of("pause", "resume"), calls);
    }
}
