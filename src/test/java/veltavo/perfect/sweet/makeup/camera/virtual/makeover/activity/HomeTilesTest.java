package veltavo.perfect.sweet.makeup.camera.virtual.makeover.activity;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.AppStart;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Home: the launcher shows its tiles, and the settings button opens the settings page. */
@RunWith(RobolectricTestRunner.class)
public class HomeTilesTest {

    @Test
    public void launcherShowsTilesAndOpensSettings() throws Exception {
        LauncherActivity activity = AppStart.home();
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(activity.isLauncherFragmentShown());
        View photoTile = activity.findViewById(R.id.launcherNaturalMakeupBtn);
        assertNotNull(photoTile);
        assertEquals(View.VISIBLE, photoTile.getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.launcherMakeupCamBtn).getVisibility());

        activity.findViewById(R.id.launcherSettingButton).performClick();
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(SettingActivity.class.getName(), opened.getComponent().getClassName());
    }
}
