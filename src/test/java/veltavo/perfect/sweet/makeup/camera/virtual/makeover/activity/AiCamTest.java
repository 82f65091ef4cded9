/*
 * Follows the AI cam deep link end to end against the local test server. The link opens
 * AiCamActivity, which adds its camera fragment only after the consent dialog is agreed to. A JPEG
 * handed to the fragment's upload callback then leads to CameraActivity carrying the matched
 * look's guid, and that activity applies the look live. The helper next polls for a started
 * activity while advancing the main looper and sleeping, so work on other threads can finish.
 */
package veltavo.perfect.sweet.makeup.camera.virtual.makeover.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.hardware.Camera;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CameraMetadata;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import app.share.AiCamFragment;
import app.ui.GdprManager;
import com.pf.makeupcam.camera.LiveSettings;
import consent.BipaConsentManager;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.LocalServerSetup;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.R;

/**
 * The AI cam: its link opens the camera, which waits for the face-scan consent; the picture it
 * takes of a product is matched by the look transfer service and the makeup camera opens on the
 * matched look, which it puts on live.
 */
@RunWith(RobolectricTestRunner.class)
public class AiCamTest {

    /**
     * Alternates 50 ms of looper time with 20 ms of real sleep until an activity is started or
     * timeoutMs of wall time passes; returns null on timeout.
     */
    private static Intent next(android.app.Activity activity, long timeoutMs) throws InterruptedException {
        final long end = System.currentTimeMillis() + timeoutMs;
        Intent intent;
        while ((intent = shadowOf(activity).getNextStartedActivity()) == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        }
        return intent;
    }

    @Test
    public void aiCamLinkMatchesThePictureToALook() throws Exception {
        LocalServerSetup.start();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        GdprManager.setAgreed(true);
        // Face-scan consent starts withheld, so the camera has to wait for the dialog's agree
        // button.
        new BipaConsentManager().setAgreed(false);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // A front camera is registered under id 0 for both the legacy Camera API and camera2's
        // CameraManager.
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        ShadowCamera.addCameraInfo(0, front);
        CameraCharacteristics lens = ShadowCameraCharacteristics.newCameraCharacteristics();
        shadowOf(lens).set(CameraCharacteristics.LENS_FACING, CameraMetadata.LENS_FACING_FRONT);
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(CameraManager.class)).addCamera("0", lens);

        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("ymk://action/aicam?c_id=42&rev=1&classRev=3"));
        DeepLinkActivity deepLink = Robolectric.buildActivity(DeepLinkActivity.class, link).setup().get();
        // Read without polling: setup is expected to have already started the AI cam.
        Intent camIntent = shadowOf(deepLink).getNextStartedActivity();
        assertEquals(AiCamActivity.class.getName(), camIntent.getComponent().getClassName());

        AiCamActivity aiCam = Robolectric.buildActivity(AiCamActivity.class, camIntent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // Before consent, cameraLayout holds no fragment.
        assertNull(aiCam.getSupportFragmentManager().findFragmentById(R.id.cameraLayout));
        ShadowDialog.getLatestDialog().findViewById(R.id.agree_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        AiCamFragment fragment = (AiCamFragment) aiCam.getSupportFragmentManager().findFragmentById(R.id.cameraLayout);
        assertNotNull(fragment);
        // After agreeing, the fragment exists and its camera has been started.
        assertTrue(fragment.camera.isStarted());

        // The shot: Robolectric's camera takes an empty JPEG, so the test hands the listener the shot
        // button gives the camera (LegacyCameraController.takePicture) a picture of the product.
        Bitmap shot = Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888);
        // A 640x480 solid-colour frame compressed at quality 90 gives a real JPEG for the upload
        // path, unlike the empty shot the shadow camera takes.
        shot.eraseColor(Color.rgb(190, 60, 80));
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        shot.compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        fragment.uploadCallback.onFrameDropped(jpeg.toByteArray());

        // Allows up to 10 s of wall time for the upload's answer to start CameraActivity.
        Intent camera = next(aiCam, 10_000);
        assertNotNull(camera);
        assertEquals(CameraActivity.class.getName(), camera.getComponent().getClassName());
        // The Guid extra carries the matched look, which must be the one later applied live.
        assertEquals("look-natural-velvet-rose", camera.getStringExtra("Guid"));
        // the camera downloads the look and puts it on live
        Robolectric.buildActivity(CameraActivity.class, camera).setup();
        // Up to 500 rounds of 10 ms looper time plus 10 ms of sleep, at least 5 s of wall time,
        // waiting for the download and the live apply to set the current look.
        for (int i = 0; i < 500 && !"look-natural-velvet-rose".equals(LiveSettings.getInstance().getCurrentLookGuid()); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(10);
        }
        assertEquals("look-natural-velvet-rose", LiveSettings.getInstance().getCurrentLookGuid());
    }
}
