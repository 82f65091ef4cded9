package veltavo.perfect.sweet.makeup.camera.virtual.makeover.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import ads.NativeAdAdapter;
import app.ui.GdprManager;
import localserver.LocalServer;
import localserver.Request;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.AppStart;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.LocalServerSetup;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.R;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.ad.AdController2;

/**
 * Home's center ad, for a user who agreed to ads: home asks the server for the ad settings; on the
 * next start, with the settings kept, it builds the center ad from them (a native ad), the ad
 * network fills none, no ad slot shows and home goes on.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeCenterAdTest {

    @Test
    public void centerAdWithoutFillLeavesHomeGoingOn() throws Exception {
        LocalServer server = LocalServerSetup.start();
        AppStart.phoneStorage();
        GdprManager.setAgreed(false);
        DeepLinkActivity link = Robolectric.buildActivity(DeepLinkActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("ymk://launcher"))).setup().get();
        Dialog consent = ShadowDialog.getLatestDialog();
        consent.findViewById(R.id.agree_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        LauncherActivity first = (LauncherActivity) AppStart.open(shadowOf(link).getNextStartedActivity());
        boolean asked = false;
        for (int i = 0; i < 300 && !asked; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
            for (Request request : server.received("/service/V2/getAds")) {
                asked |= request.list("adUnitIDs").contains("ymk_Android_launcher_flat_banner_ad_relayout");
            }
        }
        assertTrue(asked);
        first.finish();

        LauncherActivity home = AppStart.home();
        LauncherFragment2 launcher = (LauncherFragment2) home.getLauncherFragment();
        AdController2 centerAd = launcher.getAdBanner();
        assertNotNull(centerAd);
        // the settings' native ad is asked of the ad network, which has none
        for (int i = 0; i < 300; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(centerAd.adInstance instanceof NativeAdAdapter);
        assertFalse(centerAd.adInstance.isLoaded());
        assertFalse(launcher.binding.templateContainer.isShown());

        home.findViewById(R.id.launcherNaturalMakeupBtn).performClick();
        assertEquals(LibraryPickerActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }
}
