/*
 * Drives one user path from a shop deep link to a look live on the camera. It starts the local
 * server, marks storage mounted and clears stored consent, opens the link through DeepLinkActivity
 * and agrees to the consent dialog, then checks that the web shop is started. The page URL the
 * shop loads is fetched over HTTP to find the look's link. That link is handed to the WebView
 * client, and the DeepLinkActivity it starts is run once a front camera is registered. The test
 * polls until the look's lipstick shows in LiveSettings.
 */
package veltavo.perfect.sweet.makeup.camera.virtual.makeover.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.hardware.Camera;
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
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import app.ui.GdprManager;
import com.pf.makeupcam.camera.LiveSettings;
import com.pf.ymk.model.BeautyMode;
import com.torletro.beautycircle.controller.activity.PfWebShopActivity;

import localserver.LocalServer;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.LocalServerSetup;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.R;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.template.PanelDataCenter;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.LauncherUtility;

/**
 * Brand wall (the app's web shop, PfWebShopActivity): a shop link (ymk://redirect?openby=shop) opens
 * it on its page, the page comes from the local server, and a look's Try link on it opens the look through
 * the app's link handling, to come back to the wall: the camera downloads the look the device lacks and
 * tries it on.
 */
@RunWith(RobolectricTestRunner.class)
public class BrandWallTest {

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // the blush's masks are drawn as a device draws them
    public void brandWallLoadsItsShopPageAndItsLookLinkPutsTheLookLive() throws Exception {
        LocalServer server = LocalServerSetup.start();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Clearing consent makes the consent dialog appear on the next launch, so the click on
        // agree_btn below finds it.
        GdprManager.setAgreed(false);
        Uri shopLink = Uri.parse("ymk://redirect").buildUpon().appendQueryParameter("openby", "shop")
                .appendQueryParameter("RedirectUrl", LauncherUtility.getBrandWallUrl()).build();
        DeepLinkActivity link = Robolectric.buildActivity(DeepLinkActivity.class, new Intent(Intent.ACTION_VIEW, shopLink)).setup().get();
        Dialog consent = ShadowDialog.getLatestDialog();
        // The next started activity is read only after agreeing and idling, so consent comes
        // before the shop intent.
        consent.findViewById(R.id.agree_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent open = shadowOf(link).getNextStartedActivity();
        assertEquals(PfWebShopActivity.class.getName(), open.getComponent().getClassName());

        BrandWallActivity wall = Robolectric.buildActivity(PfWebShopActivity.class, open).setup().get();

        String loaded = shadowOf(wall.webView).getLastLoadedUrl();
        // startsWith leaves room for a query string after the page path.
        assertTrue(loaded, loaded.startsWith(server.baseUrl() + "/webstore/store.html"));
        // Robolectric's WebView shadow only records the URL, so the page is fetched directly to
        // read its HTML.
        HttpURLConnection page = (HttpURLConnection) new URL(loaded).openConnection();
        assertEquals(200, page.getResponseCode());
        String html;
        try (InputStream in = page.getInputStream()) {
            html = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        // Group 1 is the href value without its quotes, which is reused as the URL and as the
        // expected intent data.
        Matcher look = Pattern.compile("href=\"(ymk://action/trymakeupcamlooks\\?Guid=look-natural-golden-hour)\"").matcher(html);
        assertTrue(html, look.find());

        // the page's look link
        assertTrue(shadowOf(wall.webView).getWebViewClient().shouldOverrideUrlLoading(wall.webView, look.group(1)));
        Intent opened = shadowOf(wall).getNextStartedActivity();
        assertEquals(DeepLinkActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(look.group(1), opened.getDataString());
        assertTrue(opened.getBooleanExtra(wall.getString(R.string.BACK_TARGET_FINISH), false));

        // the link opens the camera (the device has one) on the look, which the device lacks: it is
        // downloaded as the store does, and put on the preview
        assertFalse(PanelDataCenter.itemExists("look-natural-golden-hour"));
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        // Camera index 0 is registered as front-facing before CameraActivity is built.
        ShadowCamera.addCameraInfo(0, front);
        DeepLinkActivity tryLink = Robolectric.buildActivity(DeepLinkActivity.class, opened).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        Intent camera = shadowOf(tryLink).getNextStartedActivity();
        assertEquals(CameraActivity.class.getName(), camera.getComponent().getClassName());
        Robolectric.buildActivity(CameraActivity.class, camera).setup();
        // Up to 500 rounds of a 10 ms sleep, about five seconds. Each round lets the download
        // thread progress and then runs the main-looper tasks it posted, and the loop stops as
        // soon as the palette matches.
        for (int i = 0; i < 500 && !"golden-hour-peach-lip".equals(LiveSettings.getInstance().getPaletteGuid(BeautyMode.LIP_STICK)); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // A non-empty list means the server saw at least one request for the look's zip.
        assertFalse(server.received("/files/content/look-natural-golden-hour.zip").isEmpty());
        assertEquals("look-natural-golden-hour", LiveSettings.getInstance().getCurrentLookGuid());
        assertEquals("golden-hour-peach-lip", LiveSettings.getInstance().getPaletteGuid(BeautyMode.LIP_STICK));
    }
}
