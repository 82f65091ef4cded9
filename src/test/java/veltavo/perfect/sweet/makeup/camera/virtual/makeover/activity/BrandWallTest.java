package veltavo.perfect.sweet.makeup.camera.virtual.makeover.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import localserver.LocalServer;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.LocalServerSetup;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.R;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.LauncherUtility;

/**
 * Brand wall (web shop): it opens its shop page, the page comes from the local server, and a look
 * link on it opens the look through the app's link handling, to come back to the wall.
 */
@RunWith(RobolectricTestRunner.class)
public class BrandWallTest {

    @Test
    public void brandWallLoadsItsShopPageAndItsLookLinkOpensTheLook() throws Exception {
        LocalServer server = LocalServerSetup.start();
        Intent open = new Intent().putExtra("RedirectUrl", LauncherUtility.getBrandWallUrl());

        BrandWallActivity wall = Robolectric.buildActivity(BrandWallActivity.class, open).setup().get();

        String loaded = shadowOf(wall.webView).getLastLoadedUrl();
        assertTrue(loaded, loaded.startsWith(server.baseUrl() + "/webstore/store.html"));
        HttpURLConnection page = (HttpURLConnection) new URL(loaded).openConnection();
        assertEquals(200, page.getResponseCode());
        String html;
        try (InputStream in = page.getInputStream()) {
            html = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        Matcher look = Pattern.compile("href=\"(ymk://action/trymakeupcamlooks\\?Guid=look-natural-golden-hour)\"").matcher(html);
        assertTrue(html, look.find());

        // the page's look link
        assertTrue(shadowOf(wall.webView).getWebViewClient().shouldOverrideUrlLoading(wall.webView, look.group(1)));
        Intent opened = shadowOf(wall).getNextStartedActivity();
        assertEquals(DeepLinkActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(look.group(1), opened.getDataString());
        assertTrue(opened.getBooleanExtra(wall.getString(R.string.BACK_TARGET_FINISH), false));
    }
}
