/*
 * Opens the acne camera screen with a front camera registered, camera permission granted and the
 * face-scan consent reset to not agreed. It then makes the window visible, taps agree on the
 * consent dialog and runs the main looper for two seconds. The screen must end up holding a
 * fragment with its camera back button shown.
 */
package veltavo.perfect.sweet.makeup.camera.virtual.makeover.skincare;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Environment;
import android.os.Looper;
import android.view.View;

import androidx.test.platform.app.InstrumentationRegistry;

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

import consent.BipaConsentManager;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.LocalServerSetup;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.R;

/** The acne camera opens its camera screen after the face-scan consent. */
@RunWith(RobolectricTestRunner.class)
public class AcneCamTest {

    /**
     * Advances the main looper's clock 100 ms at a time, ms / 100 steps (2000 gives 20 steps, and
     * any remainder under 100 is dropped). Each step sleeps 20 ms of real time so other threads
     * get time to run.
     */
    private static void run(int ms) throws InterruptedException {
        for (int i = 0; i < ms / 100; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
    }

    @Test
    public void acneCamOpensItsCamera() throws Exception {
        LocalServerSetup.start();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // The consent starts out not agreed, so the screen must ask for it through the dialog
        // answered below.
        new BipaConsentManager().setAgreed(false);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        front.orientation = 270;
        ShadowCamera.addCameraInfo(0, front);
        QuickLaunchPreferenceHelper.GpuBenchmarkPrefs.setHadRunGpuBenchmark(true);
        InstrumentationRegistry.getInstrumentation().setInTouchMode(true);

        AcneCamActivity acne = Robolectric.buildActivity(AcneCamActivity.class, new Intent()).setup().get();
        View decor = acne.getWindow().getDecorView();
        Object viewRoot = View.class.getMethod("getViewRootImpl").invoke(decor);
        // Robolectric leaves the window hidden, so these non-public methods are reached by
        // reflection to mark it visible as a device would.
        viewRoot.getClass().getMethod("dispatchAppVisibility", boolean.class).invoke(viewRoot, true);
        // Runs the posted work so the consent dialog exists before it is fetched.
        shadowOf(Looper.getMainLooper()).idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.agree_btn).performClick();
        run(2000);
        assertNotNull(acne.fragment);
        assertTrue(acne.findViewById(R.id.cameraBackButton).isShown());
    }
}
