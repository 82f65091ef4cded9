package veltavo.perfect.sweet.makeup.camera.virtual.makeover.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import localserver.LocalServer;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.LocalServerSetup;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.iap.IAPWebStoreHelper;

/** Brand wall (web shop): it opens its shop page, and the page comes from the local server. */
@RunWith(RobolectricTestRunner.class)
public class BrandWallTest {

    @Test
    public void brandWallLoadsItsShopPageFromTheLocalServer() throws Exception {
        LocalServer server = LocalServerSetup.start();
        Intent open = new Intent().putExtra("RedirectUrl", IAPWebStoreHelper.getStoreUrl("brand_wall"));

        BrandWallActivity wall = Robolectric.buildActivity(BrandWallActivity.class, open).setup().get();

        String loaded = shadowOf(wall.webView).getLastLoadedUrl();
        assertTrue(loaded, loaded.startsWith(server.baseUrl() + "/webstore/store.html"));
        HttpURLConnection page = (HttpURLConnection) new URL(loaded).openConnection();
        assertEquals(200, page.getResponseCode());
        try (InputStream in = page.getInputStream()) {
            assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).contains("data-source=\"brand_wall\""));
        }
    }
}
