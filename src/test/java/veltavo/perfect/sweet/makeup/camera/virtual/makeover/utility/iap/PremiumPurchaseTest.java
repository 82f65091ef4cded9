package veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.iap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import app.beauty.feature.ConcealerGate;

import com.android.vending.billing.util.IabHelper;
import com.android.vending.billing.util.Inventory;

import inapp.billing.InventoryListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.concurrent.atomic.AtomicBoolean;

import com.renvivel.model.Model;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.response.GetCloudSettingsResponse;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import store.SubscriptionSkus;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.Globals;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.LocalServerSetup;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.R;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.AppStart;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.activity.IAPWebViewActivity;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.activity.LauncherActivity;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.activity.LauncherFragment2;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.activity.PromoteSubscribeActivity;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.activity.SettingActivity;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.edit.EditFlowTest;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.CloudExportHelper;

/**
 * A premium feature (the concealer) is behind the paywall while nothing is bought; the store's
 * inventory query finds no purchase on its own. After the test's own purchase of the main
 * subscription, the next inventory query (IAPUtils.initBilling, as the app runs it at start)
 * records the subscription and the paywall opens. A plan bought before is restored from Settings.
 */
@RunWith(RobolectricTestRunner.class)
public class PremiumPurchaseTest {

    @After
    public void clearPurchases() {
        IabHelper.clearTestPurchases();
        IAPInfo.getInstance().setSubscribed(false);
    }

    private static void queryInventory() throws InterruptedException {
        AtomicBoolean done = new AtomicBoolean();
        IAPUtils iapUtils = new IAPUtils();
        iapUtils.initBilling(false, new ArrayList<>(Collections.singletonList(SubscriptionSkus.getMainSku())), new InventoryListener() {
            @Override
            public void onInventory(Inventory inventory) {
                done.set(true);
            }

            @Override
            public void onFailure(int code) {
                done.set(true);
            }
        });
        for (int i = 0; i < 500 && !done.get(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        iapUtils.release();
        assertTrue("the inventory query did not answer", done.get());
    }

    /**
     * The subscription offer the start ends on (PromoteSubscribeActivity, opened by the splash after
     * a restart, when no other screen is open): once its page is shown, back leaves it for home.
     */
    @Test
    public void theStartsSubscriptionOfferIsLeftWithBackForHome() throws Exception {
        LocalServerSetup.start();
        Globals.finishAllActivities();
        PromoteSubscribeActivity offer = Robolectric.buildActivity(PromoteSubscribeActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), PromoteSubscribeActivity.class).putExtra("is_from_splash", true)).setup().get();
        shadowOf(offer.webView).getWebViewClient().shouldOverrideUrlLoading(offer.webView, "ymk://web_ready");
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1)); // the busy indicator's gesture period ends
        offer.onBackPressed();
        assertTrue(offer.isFinishing());
        assertEquals(LauncherActivity.class.getName(), shadowOf(offer).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void premiumFeatureStaysLockedUnpaidAndOpensAfterThePurchase() throws Exception {
        // The cloud settings put the concealer behind the paywall (as the start-up fetch stores them).
        CloudExportHelper.setCloudExport(Model.parseFromJSON(GetCloudSettingsResponse.class,
                "{\"status\":\"OK\",\"result\":[{\"id\":\"ymk_and_concealer_export\",\"payload\":\"{\\\"concealer_export\\\":2}\"}]}"));
        for (int i = 0; i < 200 && CloudExportHelper.isConcealerExportSettingUnset(); i++) {
            Thread.sleep(10);
        }
        queryInventory();
        assertFalse(IAPInfo.getInstance().checkPurchaseState());
        assertTrue(ConcealerGate.shouldShowPaywall());

        IabHelper.recordTestPurchase(IabHelper.ITEM_TYPE_SUBS, SubscriptionSkus.getMainSku(), "GPA.test-order", "test-token");
        queryInventory();

        assertTrue(IAPInfo.getInstance().isSubscribed());
        assertFalse(ConcealerGate.shouldShowPaywall());
    }

    /**
     * A plan other than the main one, bought before (the test's own purchase), is restored from Settings' restore
     * row, at the first tap of a new install: the restore asks the billing service about the store's product ids,
     * fetched from the local server when none are kept.
     */
    @Test
    public void recordedOneMonthPlanIsRestoredFromSettings() throws Exception {
        LocalServerSetup.start();
        IabHelper.recordTestPurchase(IabHelper.ITEM_TYPE_SUBS, "subscribe_iap_1_month", "GPA.test-month", "month-token");
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        assertTrue(settings.restorePurchaseRow.isShown());
        ShadowToast.reset();
        settings.restorePurchaseRow.performClick();
        for (int i = 0; i < 500 && ShadowToast.getLatestToast() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertEquals("subscribe_iap_1_month", IAPPrefHelper.getPurchaseSubscribedId());
        assertTrue(ShadowToast.showedCustomToast(settings.getString(R.string.restored_successfully), R.id.toastText));
        assertFalse(settings.restorePurchaseRow.isShown());
    }

    /**
     * The same plan restored from the premium page (home's premium card) on a new install: the page's restore link
     * asks the billing service about the store's product ids too. Unpaid, it finds nothing and unlocks nothing.
     */
    @Test
    public void recordedOneMonthPlanIsRestoredFromThePremiumPage() throws Exception {
        LocalServerSetup.start();
        LauncherActivity home = AppStart.home();
        shadowOf(Looper.getMainLooper()).idle();
        ((LauncherFragment2) home.getSupportFragmentManager().findFragmentByTag("launcherFragment")).binding.cardInclude.getRoot().performClick();
        IAPWebViewActivity page = Robolectric.buildActivity(IAPWebViewActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        assertTrue(shadowOf(page.webView).getLastLoadedUrl().contains("/webstore/premium.html"));
        assertTrue(restoreShows(page, R.string.account_no_purchase));
        assertFalse(IAPInfo.getInstance().isSubscribed());

        IabHelper.recordTestPurchase(IabHelper.ITEM_TYPE_SUBS, "subscribe_iap_1_month", "GPA.test-month", "month-token");
        // restored, the message telling also of the new install's video watermark going
        assertTrue(restoreShows(page, R.string.video_watermark_restored_successfully));
        assertEquals("subscribe_iap_1_month", IAPPrefHelper.getPurchaseSubscribedId());
        assertTrue(IAPInfo.getInstance().isSubscribed());
    }

    /** The page's restore link tapped: whether the message it ends with is the given one. */
    private static boolean restoreShows(IAPWebViewActivity page, int message) throws InterruptedException {
        ShadowToast.reset();
        page.shouldOverrideUrlLoading(page.webView, "ymk://iap_restore");
        EditFlowTest.waitUntil(() -> ShadowToast.getLatestToast() != null);
        return ShadowToast.showedCustomToast(page.getString(message), R.id.toastText);
    }
}
