package veltavo.perfect.sweet.makeup.camera.virtual.makeover.activity;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.AppStart;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.hardware.Camera;
import android.os.Looper;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowWebView;

import com.pf.makeupcam.camera.LiveSettings;
import com.pf.ymk.model.BeautyMode;
import localserver.LocalServer;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.LocalServerSetup;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.template.PanelDataCenter;

/**
 * Extras (looks, products) from the home screen: the extras tile opens the looks store, whose page
 * comes from the local server and lists the free looks it has; a look's Download button (the page
 * hands its data to the app's store bridge, ymk.downloadItem) brings the look's package in, the look
 * is stored for use, and the page is told it is downloaded; its Use button (ymk.useItem) opens the
 * camera on the look, which its looks panel tries on (the look's lipstick and blush are on the preview).
 */
@RunWith(RobolectricTestRunner.class)
public class ExtrasStoreTest {

    @Test
    public void extrasTileOpensTheStoreAndALookIsDownloaded() throws Exception {
        LocalServer server = LocalServerSetup.start();
        LauncherActivity home = AppStart.home();
        shadowOf(Looper.getMainLooper()).idle();

        // the home screen's extras button (its second top button)
        LauncherFragment2 launcher = (LauncherFragment2) home.getSupportFragmentManager().findFragmentByTag("launcherFragment");
        launcher.binding.secondaryInclude.getRoot().performClick();
        Intent opened = shadowOf(home).getNextStartedActivity();
        assertEquals(MoreMakeupActivity.class.getName(), opened.getComponent().getClassName());

        MoreMakeupActivity store = Robolectric.buildActivity(MoreMakeupActivity.class, opened).setup().get();
        ShadowWebView web = shadowOf(store.webView);
        String loaded = web.getLastLoadedUrl();
        assertTrue(loaded, loaded.startsWith(server.baseUrl() + "/webstore/store.html") && loaded.contains("category=look"));
        String html;
        try (InputStream in = new URL(loaded).openStream()) {
            html = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        Matcher extra = Pattern.compile("data-guid=\"look-natural-golden-hour\" data-download=\"([^\"]*)\"").matcher(html);
        assertTrue(html, extra.find());
        String download = extra.group(1).replace("&quot;", "\"").replace("&amp;", "&");
        Matcher useData = Pattern.compile("data-guid=\"look-natural-golden-hour\"[^>]* data-use=\"([^\"]*)\"").matcher(html);
        assertTrue(useData.find());

        // the page's script on load, then its Download button
        web.getWebViewClient().shouldOverrideUrlLoading(store.webView, "ymk://web_ready");
        ((IAPWebViewActivity.JsBridge) web.getJavascriptInterface("ymk")).downloadItem(download);

        for (int i = 0; i < 500 && !String.valueOf(web.getLastEvaluatedJavascript()).contains("downloaded"); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertFalse(server.received("/files/content/look-natural-golden-hour.zip").isEmpty());
        assertTrue(PanelDataCenter.itemExists("look-natural-golden-hour"));
        String told = web.getLastEvaluatedJavascript();
        assertTrue(told, told.contains("look-natural-golden-hour") && told.contains("downloaded"));

        // its Use button: the camera (the device has one) opens on the look and tries it on
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        ShadowCamera.addCameraInfo(0, front);
        ((IAPWebViewActivity.JsBridge) web.getJavascriptInterface("ymk")).useItem(useData.group(1).replace("&quot;", "\"").replace("&amp;", "&"));
        Intent use = shadowOf(store).getNextStartedActivity();
        assertEquals(CameraActivity.class.getName(), use.getComponent().getClassName());
        Robolectric.buildActivity(CameraActivity.class, use).setup();
        for (int i = 0; i < 500 && !("golden-hour-peach-lip".equals(LiveSettings.getInstance().getPaletteGuid(BeautyMode.LIP_STICK))
                && "golden-hour-bronze-blush".equals(LiveSettings.getInstance().getPaletteGuid(BeautyMode.BLUSH))); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("golden-hour-peach-lip", LiveSettings.getInstance().getPaletteGuid(BeautyMode.LIP_STICK));
        // its blush too (drawn on its blush shape's masks), and the look is the current one
        assertEquals("golden-hour-bronze-blush", LiveSettings.getInstance().getPaletteGuid(BeautyMode.BLUSH));
        assertEquals("look-natural-golden-hour", LiveSettings.getInstance().getCurrentLookGuid());
    }
}
