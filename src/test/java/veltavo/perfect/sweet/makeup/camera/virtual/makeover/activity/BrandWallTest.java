package veltavo.perfect.sweet.makeup.camera.virtual.makeover.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;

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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import app.ui.GdprManager;
import com.torletro.beautycircle.controller.activity.PfWebShopActivity;

import localserver.LocalServer;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.LocalServerSetup;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.R;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.LauncherUtility;

/**
 * Brand wall (the app's web shop, PfWebShopActivity): a shop link (ymk://redirect?openby=shop) opens
 * it on its page, the page comes from the local server, and a look link on it opens the look through
 * the app's link handling, to come back to the wall.
 */
@RunWith(RobolectricTestRunner.class)
public class BrandWallTest {

    @Test
    public void brandWallLoadsItsShopPageAndItsLookLinkOpensTheLook() throws Exception {
        LocalServer server = LocalServerSetup.start();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        GdprManager.setAgreed(false);
        Uri shopLink = Uri.parse("ymk://redirect").buildUpon().appendQueryParameter("openby", "shop")
                .appendQueryParameter("RedirectUrl", LauncherUtility.getBrandWallUrl()).build();
        DeepLinkActivity link = Robolectric.buildActivity(DeepLinkActivity.class, new Intent(Intent.ACTION_VIEW, shopLink)).setup().get();
        Dialog consent = ShadowDialog.getLatestDialog();
        consent.findViewById(R.id.agree_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent open = shadowOf(link).getNextStartedActivity();
        assertEquals(PfWebShopActivity.class.getName(), open.getComponent().getClassName());

        BrandWallActivity wall = Robolectric.buildActivity(PfWebShopActivity.class, open).setup().get();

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
