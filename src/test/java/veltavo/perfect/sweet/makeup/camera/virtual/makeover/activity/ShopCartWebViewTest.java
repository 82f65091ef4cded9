package veltavo.perfect.sweet.makeup.camera.virtual.makeover.activity;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebViewClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.LocalServerSetup;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.iap.IAPWebStoreHelper;

/** The shop cart page hears its page is ready (ymk://web_ready) and closes on its back link (ymk://action_back). */
@RunWith(RobolectricTestRunner.class)
public class ShopCartWebViewTest {

    @Test
    public void shopCartPageIsMarkedReadyAndItsBackLinkClosesIt() throws Exception {
        LocalServerSetup.start();
        Intent open = new Intent().putExtra("RedirectUrl", IAPWebStoreHelper.getStoreUrl("shop_cart"));
        ShopCartWebViewActivity cart = Robolectric.buildActivity(ShopCartWebViewActivity.class, open).setup().get();
        // The client is read from the shadow, so the test calls the same handler that the page's
        // navigations reach.
        WebViewClient page = shadowOf(cart.webView).getWebViewClient();

        // the page's script on load, then its back button
        assertTrue(page.shouldOverrideUrlLoading(cart.webView, "ymk://web_ready"));
        // The ready link is handled synchronously: by the time the call returns, the handler's
        // readyFuture has completed.
        assertTrue(cart.jsEventHandler.readyFuture.isDone());
        assertTrue(page.shouldOverrideUrlLoading(cart.webView, "ymk://action_back"));
        assertTrue(cart.isFinishing());
    }
}
