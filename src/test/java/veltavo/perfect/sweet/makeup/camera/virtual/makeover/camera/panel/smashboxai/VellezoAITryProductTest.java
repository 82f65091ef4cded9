/*
 * Drives the AI try-product flow end to end under Robolectric against a local content server, with
 * no real launches: each activity's shadow records the intent it would start, and the test builds
 * the next activity from that intent itself. Control passes from the result page's JavaScript
 * bridge to the try-product camera activity, then to the product panel fragment's own bridge, and
 * ends when the server's request log shows the SKU lookup. The device state is set before the
 * first activity is built, and the server must run first because every page URL is built from its
 * base URL.
 */
package veltavo.perfect.sweet.makeup.camera.virtual.makeover.camera.panel.smashboxai;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Environment;
import android.os.Looper;
import android.webkit.WebView;

import com.torletro.youcammakeup.kernelctrl.preference.QuickLaunchPreferenceHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowEnvironment;

import app.ui.GdprManager;
import localserver.LocalServer;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.LocalServerSetup;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.R;
import com.torletro.beautycircle.controller.activity.WebViewerActivity;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.activity.VellezoAIResultWebViewActivity;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.activity.VellezoAITryProductCameraActivity;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.camera.panel.consultationmode.WebViewFragment;

/**
 * AI detection's result page, "Try the products": the try-product camera opens with the product
 * panel over it, showing the try-on page the detection named; the page's product asks for the
 * product's SKU (its download starts on the content server).
 */
@RunWith(RobolectricTestRunner.class)
public class VellezoAITryProductTest {

    @Test
    public void resultPageOpensTheTryProductPanel() throws Exception {
        LocalServer server = LocalServerSetup.start();
        // Before any activity is built: external storage is mounted, consent is agreed,
        // permissions are granted, one front-facing camera is registered under id 0, and the GPU
        // benchmark is marked as already run.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        GdprManager.setAgreed(true);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.INTERNET);
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        ShadowCamera.addCameraInfo(0, front);
        QuickLaunchPreferenceHelper.GpuBenchmarkPrefs.setHadRunGpuBenchmark(true);

        // The result page as AI detection opens it (VellezoAIDetectTest ends there).
        String tryOnUrl = server.baseUrl() + "/files/pages/vellezo_ai_try_on.html?lang=en_US";
        // The extras the result activity is launched with; tryOnUrl is kept in a local because the
        // panel's loaded URL is later checked against it.
        Intent result = new Intent(RuntimeEnvironment.getApplication(), VellezoAIResultWebViewActivity.class)
                .putExtra("RedirectUrl", server.baseUrl() + "/files/pages/vellezo_ai_result.html?lang=en_US")
                .putExtra("EYE_SHAPE", "Almond")
                .putExtra("TRY_ON_PROMOTION_PAGE_URL", tryOnUrl);
        // setup() takes the activity through create, start, resume and visible, so its web view
        // and JavaScript interfaces exist before the bridge is called.
        VellezoAIResultWebViewActivity page = Robolectric.buildActivity(VellezoAIResultWebViewActivity.class, result).setup().get();
        // its "Try the products" button
        ((WebViewerActivity.JsBridge) shadowOf(page.mWebView).getJavascriptInterface("bcJsBridge"))
                .action("redirectToPage", "{\"pageName\":\"vellezoRecommendList\",\"shape\":\"almond\",\"productID\":\"demo_eyeshadow_sku\",\"skuID\":\"demo_eyeshadow_palette\",\"patternID\":\"demo_eyeshadow_pattern\"}");
        // The shadow only records the intent, so the camera activity is built from it below rather
        // than launched.
        Intent opened = shadowOf(page).getNextStartedActivity();
        assertEquals(VellezoAITryProductCameraActivity.class.getName(), opened.getComponent().getClassName());

        VellezoAITryProductCameraActivity camera = Robolectric.buildActivity(VellezoAITryProductCameraActivity.class, opened).setup().get();
        // Running the main looper's queued tasks lets work posted during setup, such as adding the
        // panel fragment, finish before the fragment is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        VellezoAITryProductWebViewFragment panel = (VellezoAITryProductWebViewFragment)
                camera.getSupportFragmentManager().findFragmentById(R.id.tryProductPanelContainer);
        assertNotNull("no product panel", panel);
        assertTrue(panel.isVisible());
        WebView web = panel.getView().findViewById(R.id.web_view);
        // A prefix check accepts anything the panel appends after the try-on URL; the message
        // argument shows the URL actually loaded if it fails.
        assertTrue(shadowOf(web).getLastLoadedUrl(), shadowOf(web).getLastLoadedUrl().startsWith(tryOnUrl));

        // the page's product: tried on, its SKU is asked for
        ((WebViewFragment.WebJsInterface) shadowOf(web).getJavascriptInterface("bcJsBridge"))
                .action("tryProduct", "{\"commandType\":\"vellezoAIFace\",\"productID\":\"demo_eyeshadow_sku\",\"skuID\":\"demo_eyeshadow_palette\",\"patternID\":\"demo_eyeshadow_pattern\"}");
        // Polls at most 500 times with a 10 ms sleep, about 5 seconds, idling the main looper each
        // round so callbacks posted by the download can run; it stops as soon as the server has
        // logged a request to that path.
        for (int i = 0; i < 500 && server.received("/service/V3/getSkuByGuids").isEmpty(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // If no request arrived within the poll, get(0) throws; otherwise the guids parameter must
        // equal the productID sent to tryProduct, not its skuID.
        assertEquals("demo_eyeshadow_sku", server.received("/service/V3/getSkuByGuids").get(0).param("guids"));
    }
}
