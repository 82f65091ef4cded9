package veltavo.perfect.sweet.makeup.camera.virtual.makeover.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.android.vending.billing.util.IabHelper;
import com.torletro.youcammakeup.kernelctrl.preference.PreferenceHelper;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import localserver.LocalServer;
import store.SubscriptionSkus;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.LocalServerSetup;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.R;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.setting.PhotoQuality;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.iap.IAPInfo;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.widgetpool.dialogs.PhotoQualityDialog;

/**
 * The premium photo quality (Smart HD) in Settings: unpaid, its row opens the subscription page
 * (from the local server) and the quality stays as it was, the page's buy link answering that
 * billing is unavailable; after the test's own purchase the page's restore link runs the app's
 * inventory query, and back in Settings the Smart HD row applies.
 */
@RunWith(RobolectricTestRunner.class)
public class PremiumPhotoQualityTest {

    /** The purchase store and the settings outlive a test here: back to unpaid and the default quality. */
    @After
    public void clearPurchases() {
        IabHelper.clearTestPurchases();
        IAPInfo.getInstance().setSubscribed(false);
        PreferenceHelper.setPhotoQualityString(PhotoQuality.DEFAULT.toString());
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void smartHdOpensTheSubscriptionPage_staysLockedUnpaid_appliesAfterThePurchase() throws Exception {
        LocalServer server = LocalServerSetup.start();
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        settings.findViewById(R.id.photoQualityRowBtn).performClick();
        PhotoQualityDialog dialog = settings.photoQualityDialog;
        assertTrue(dialog.isShowing());
        waitFor(() -> dialog.recyclerView.getChildCount() > 0);

        int smartHd = PhotoQuality.getDisplayList().indexOf(PhotoQuality.SMART_HD);
        dialog.recyclerView.findViewHolderForAdapterPosition(smartHd).itemView.performClick();
        ShadowActivity.IntentForResult opened = shadowOf(settings).getNextStartedActivityForResult();
        assertEquals(34567, opened.requestCode);
        IAPWebViewActivity page = Robolectric.buildActivity(IAPWebViewActivity.class, opened.intent).setup().get();
        String loaded = shadowOf(page.webView).getLastLoadedUrl();
        assertTrue(loaded, loaded.startsWith(server.baseUrl() + "/webstore/premium.html"));
        String html;
        try (InputStream in = new URL(loaded).openStream()) {
            html = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        String buy = "ymk://iap_purchase?pid=" + SubscriptionSkus.getMainSku();
        assertTrue(html, html.contains(buy) && html.contains("ymk://iap_restore"));

        // Unpaid: the page's buy link reaches the billing stand-in, which sells nothing.
        page.shouldOverrideUrlLoading(page.webView, buy);
        waitFor(() -> false);
        shadowOf(settings).receiveResult(opened.intent, Activity.RESULT_CANCELED, null);
        assertNotEquals(PhotoQuality.SMART_HD, PreferenceHelper.getPhotoQuality());

        // The test's own purchase; the page's restore link runs the app's inventory query, and
        // back in Settings the Smart HD row now applies.
        IabHelper.recordTestPurchase(IabHelper.ITEM_TYPE_SUBS, SubscriptionSkus.getMainSku(), "GPA.test-order", "test-token");
        page.shouldOverrideUrlLoading(page.webView, "ymk://iap_restore");
        waitFor(() -> IAPInfo.getInstance().isSubscribed());
        assertFalse(IAPInfo.getInstance().canPurchase());
        shadowOf(settings).receiveResult(opened.intent, Activity.RESULT_OK, null);
        dialog.recyclerView.findViewHolderForAdapterPosition(smartHd).itemView.performClick();
        assertNull(shadowOf(settings).getNextStartedActivityForResult());
        assertEquals(PhotoQuality.SMART_HD, PreferenceHelper.getPhotoQuality());
    }
}
