package veltavo.perfect.sweet.makeup.camera.virtual.makeover.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.ViewGroup;

import ad.dialog.LeaveAdPresentDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.AppStart;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.R;

/**
 * Leaving home with the back key: the leave dialog the launcher prepared shows with no ad in it
 * (the ad network serves none), and its leave button closes the home screen.
 */
@RunWith(RobolectricTestRunner.class)
public class LauncherLeaveAdTest {

    @Test
    public void backShowsTheLeaveDialogWithoutAnAd_andLeaveCloses() throws Exception {
        LauncherActivity home = AppStart.home();
        shadowOf(Looper.getMainLooper()).idle();
        // As the home cards' slide-in ends (LauncherFragment.preloadLeaveAd): the leave ad loads.
        home.preloadLeaveAd();
        for (int i = 0; i < 50; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }

        home.onBackPressed();
        for (int i = 0; i < 50; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        LeaveAdPresentDialog dialog = (LeaveAdPresentDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(0, ((ViewGroup) dialog.adContainerPanel).getChildCount());

        dialog.findViewById(R.id.ad_container_leave_activity).performClick();
        assertTrue(home.isFinishing());
    }
}
