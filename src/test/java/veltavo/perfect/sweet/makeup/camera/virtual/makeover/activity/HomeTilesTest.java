package veltavo.perfect.sweet.makeup.camera.virtual.makeover.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.TextView;

import localserver.LocalServer;
import localserver.Request;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.AppStart;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.LocalServerSetup;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Home: opened from the start, it shows its photo and camera tiles with their labels and asks the
 * server for its rotating banners; the settings top button stays hidden on this (non-China) build,
 * where settings open from their link (SettingsOpenTest).
 */
@RunWith(RobolectricTestRunner.class)
public class HomeTilesTest {

    @Test
    public void homeShowsItsTilesAndAsksForItsBanners() throws Exception {
        LocalServer server = LocalServerSetup.start();
        LauncherActivity home = AppStart.home();
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(home.isLauncherFragmentShown());
        assertTrue(home.findViewById(R.id.launcherNaturalMakeupBtn).isShown());
        assertTrue(home.findViewById(R.id.launcherMakeupCamBtn).isShown());
        assertEquals(home.getString(R.string.launcher_photo_makeup), ((TextView) home.findViewById(R.id.photoMakeupTextView)).getText().toString());
        assertEquals(home.getString(R.string.launcher_makeup_cam), ((TextView) home.findViewById(R.id.cameraMakeupTextView)).getText().toString());

        boolean asked = false;
        for (int i = 0; i < 200 && !asked; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
            for (Request request : server.received("/service/V2/getBanner")) {
                asked |= request.list("adUnitIDs").contains("PF_YMK_LAUNCHER_BANNER_ROTATE");
            }
        }
        assertTrue(asked);
        assertFalse(home.findViewById(R.id.launcherSettingButton).isShown());
    }
}
