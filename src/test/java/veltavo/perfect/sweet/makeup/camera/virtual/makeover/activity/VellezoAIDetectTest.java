package veltavo.perfect.sweet.makeup.camera.virtual.makeover.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.SurfaceView;
import android.view.View;

import androidx.test.platform.app.InstrumentationRegistry;

import com.pf.makeupcam.camera.LiveMakeupCtrl;
import com.torletro.youcammakeup.kernelctrl.preference.QuickLaunchPreferenceHelper;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import app.ui.GdprManager;
import consent.BipaConsentManager;
import localserver.LocalServer;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.LocalServerSetup;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.R;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.camera.VellezoAIDetectCameraCtrl;

/**
 * AI detection: the faceShapeAiDetect link opens the detection camera; after the user agrees to
 * the face-scan consent, a well-lit frontal face starts the countdown, the shot is analysed and
 * the result page the server names for the link's promotion page opens.
 */
@RunWith(RobolectricTestRunner.class)
public class VellezoAIDetectTest {

    /** Runs the main looper for ms of clock time, giving the camera and network threads time too. */
    private static void run(int ms) throws InterruptedException {
        for (int i = 0; i < ms / 100; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
    }

    /** Opens the detection camera from its link, agrees to the face-scan consent and starts the preview. */
    private static VellezoAIDetectCameraCtrl openCameraFromLink() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        GdprManager.setAgreed(true);
        new BipaConsentManager().setAgreed(false);
        // A phone with a front camera, which ran the GPU benchmark before; the developer settings at
        // their defaults (the eye shape comes from the face shape engine).
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.INTERNET);
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        front.orientation = 270;
        ShadowCamera.addCameraInfo(0, front);
        QuickLaunchPreferenceHelper.GpuBenchmarkPrefs.setHadRunGpuBenchmark(true);
        InstrumentationRegistry.getInstrumentation().setInTouchMode(true);

        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse(
                "ymk://action/faceShapeAiDetect?resultPromotionPageId=vellezo_ai_result&tryOnPromotionPageId=vellezo_ai_try_on"));
        DeepLinkActivity deepLink = Robolectric.buildActivity(DeepLinkActivity.class, link).setup().get();
        Intent cameraIntent = shadowOf(deepLink).getNextStartedActivity();
        assertEquals(VellezoAIDetectCameraActivity.class.getName(), cameraIntent.getComponent().getClassName());

        VellezoAIDetectCameraActivity camera = Robolectric.buildActivity(VellezoAIDetectCameraActivity.class, cameraIntent).setup().get();
        // Robolectric leaves the window hidden; the window manager shows it on a phone.
        View decor = camera.getWindow().getDecorView();
        Object viewRoot = View.class.getMethod("getViewRootImpl").invoke(decor);
        viewRoot.getClass().getMethod("dispatchAppVisibility", boolean.class).invoke(viewRoot, true);
        shadowOf(Looper.getMainLooper()).idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.agree_btn).performClick();

        SurfaceView preview = camera.findViewById(R.id.cameraGLSurfaceView);
        VellezoAIDetectCameraCtrl ctrl = (VellezoAIDetectCameraCtrl) shadowOf(preview).getFakeSurfaceHolder()
                .getCallbacks().iterator().next();
        ctrl.surfaceCreated(preview.getHolder());
        run(3000);
        return ctrl;
    }

    @Test
    public void aiDetectLinkTakesTheFaceToItsResultPage() throws Exception {
        LocalServer server = LocalServerSetup.start();
        VellezoAIDetectCameraCtrl ctrl = openCameraFromLink();
        Activity camera = ctrl.getActivity();
        LiveMakeupCtrl live = ctrl.getLiveMakeupHost().getMakeupCtrl();
        Camera.Size size = live.camera.getParameters().getPreviewSize();
        byte[] frame = new byte[size.width * size.height * 3 / 2];
        // The user's face before the camera (the engine stand-ins find it well lit and frontal).
        for (int i = 0; i < 150 && shadowOf(camera).peekNextStartedActivity() == null; i++) {
            shadowOf(live.camera).invokePreviewCallback(frame.clone());
            run(200);
        }

        Intent result = shadowOf(camera).getNextStartedActivity();
        assertEquals(VellezoAIResultWebViewActivity.class.getName(), result.getComponent().getClassName());
        assertEquals(server.baseUrl() + "/files/pages/vellezo_ai_result.html?lang=en_US", result.getStringExtra("RedirectUrl"));
        assertEquals("Almond", result.getStringExtra("EYE_SHAPE"));
        assertTrue(result.getStringExtra("TRY_ON_PROMOTION_PAGE_URL").endsWith("/files/pages/vellezo_ai_try_on.html?lang=en_US"));

        VellezoAIResultWebViewActivity page = Robolectric.buildActivity(VellezoAIResultWebViewActivity.class, result).setup().get();
        assertEquals(result.getStringExtra("RedirectUrl"), shadowOf(page.mWebView).getLastLoadedUrl());
    }

    @Test
    public void faceBeforeTheCameraShowsTheDetectRegionDuringTheCountdown() throws Exception {
        LocalServerSetup.start();
        VellezoAIDetectCameraCtrl ctrl = openCameraFromLink();
        Activity camera = ctrl.getActivity();
        LiveMakeupCtrl live = ctrl.getLiveMakeupHost().getMakeupCtrl();
        Camera.Size size = live.camera.getParameters().getPreviewSize();
        View countdown = camera.findViewById(R.id.countdownTextView);
        // The user's face before the camera, until the countdown shows.
        for (int i = 0; i < 150 && countdown.getVisibility() != View.VISIBLE; i++) {
            shadowOf(live.camera).invokePreviewCallback(new byte[size.width * size.height * 3 / 2]);
            run(200);
        }

        assertEquals(View.VISIBLE, countdown.getVisibility());
        assertEquals(View.VISIBLE, camera.findViewById(R.id.skinDetectRegion).getVisibility());
    }
}
