/*
 * Drives the camera screen to its result page with a prepared shot and checks the share page and
 * its ad. Every wait idles the main looper inside an ExitTrap and swallows the SecurityException
 * that a System.exit turns into, so looper work after an exit still runs on later passes. The shot
 * is a 64x48 bitmap registered under a fixed image id in both the view engine and the status
 * manager, with one face selected, before the result page is requested. The share page is then
 * found by its fragment tag, and its button is located by text and clicked.
 */
package veltavo.perfect.sweet.makeup.camera.virtual.makeover;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.hardware.Camera;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.torletro.youcammakeup.kernelctrl.dataeditcenter.MakeupLookSettings;
import com.torletro.youcammakeup.kernelctrl.preference.QuickLaunchPreferenceHelper;
import com.torletro.youcammakeup.kernelctrl.status.ImageStateInfo;
import com.torletro.youcammakeup.kernelctrl.status.StatusManager;
import com.torletro.youcammakeup.kernelctrl.viewengine.ImageBufferWrapper;
import com.torletro.youcammakeup.kernelctrl.viewengine.ViewEngine;

import java.util.Collections;
import java.util.UUID;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowCamera;

import face.FaceData;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.activity.CameraActivity;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.consultation.ConsultationModeUnit;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.unit.CameraRedirectPageUnit;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.widgetpool.dialogs.ShareDialogs;

/**
 * The camera's result page with no ad to show: the shot's share page opens while its interstitial
 * (Meri_AddWali_Class_Loading) gets none, and the try button, asking for that ad, closes the page
 * so the camera goes on. The ad class's package check runs behind ExitTrap.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CameraSharePageAdTest {
    /**
     * The same id keys the view engine's buffer and the status manager's image state, so the
     * result page finds both under one id.
     */
    private static final long SHOT_ID = -9L;

    /** Runs the main looper until the condition holds; the ad class's package check may exit there (trapped). */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // At most 500 rounds of idle plus a 10 ms sleep, so a little over 5 seconds; after that it
        // returns without failing, and the caller's asserts catch a condition that never held.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            idle();
            Thread.sleep(10);
        }
        // A final idle runs even when the condition already held at the start.
        idle();
    }

    private static void idle() {
        // An exit inside idle stops that pass early; later calls to idle pick up the work that was
        // still queued.
        try {
            shadowOf(Looper.getMainLooper()).idle();
        } catch (SecurityException exitTrapped) {
            // System.exit, see ExitTrap
        }
    }

    private static ShareDialogs sharePage(CameraActivity camera) {
        // Returns null until the dialog fragment is added under the tag SharePageDialog, and null
        // again once it has been removed.
        return (ShareDialogs) camera.getSupportFragmentManager().findFragmentByTag("SharePageDialog");
    }

    /**
     * Searches depth-first for the first Button whose text equals the given text exactly and
     * returns null if there is none, so a missing button shows up as a NullPointerException at the
     * click.
     */
    private static Button button(View view, CharSequence text) {
        if (view instanceof Button && text.equals(((Button) view).getText())) {
            return (Button) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                Button found = button(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void resultSharePageOpensWithNoAd_andTryClosesIt() throws Exception {
        // Clears quick-launch and brand settings that earlier tests may have left, so they don't
        // steer where the camera goes.
        QuickLaunchPreferenceHelper.clearAll();
        ConsultationModeUnit.clearBrandSettings();
        // Registers a front camera at index 0, so the shadowed camera list isn't empty when the
        // camera screen opens.
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        ShadowCamera.addCameraInfo(0, front);
        // Closing the trap at the end of the try block removes it even when an assert fails.
        try (ExitTrap trap = ExitTrap.install()) {
            CameraActivity camera = Robolectric.buildActivity(CameraActivity.class,
                    new Intent(RuntimeEnvironment.getApplication(), CameraActivity.class)).setup().get();
            // The shot, with its face, as the camera hands it to the result page.
            Bitmap picture = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
            // A solid color gives the buffer real pixels rather than a transparent image.
            picture.eraseColor(Color.rgb(200, 120, 90));
            ViewEngine.getInstance().setBuffer(SHOT_ID, new ImageBufferWrapper(picture));
            StatusManager.getDefault().setImageId(SHOT_ID, UUID.randomUUID());
            // The state's size matches the bitmap, 64x48, and its single face, index 0, is
            // selected.
            StatusManager.getDefault().applyImageState(ImageStateInfo.builder().imageId(SHOT_ID).width(64).height(48)
                    .faces(Collections.singletonList(new FaceData(0))).selectedFaceIndex(0)
                    .lookSettings(new MakeupLookSettings()).build(), ViewEngine.getInstance().getImageBuffer(SHOT_ID));

            CameraRedirectPageUnit.Page.RESULT.redirect(camera);
            // Waits for both the fragment and its view; the view exists only once the fragment's
            // views have been created.
            waitFor(() -> sharePage(camera) != null && sharePage(camera).getView() != null);

            ShareDialogs page = sharePage(camera);
            assertNotNull(page);
            // The ad object exists, but its loading indicator isn't showing because no ad came.
            assertNotNull(page.apnaAd);
            assertFalse(page.apnaAd.adloading.isShowing());
            // The button is found by the text of R.string.text_more in the current locale.
            Button tryButton = button(page.getView(), camera.getString(R.string.text_more));
            tryButton.performClick();
            // With no ad to show, the click closes the page; the wait detects this when the
            // fragment leaves the manager.
            waitFor(() -> sharePage(camera) == null);
            // The click leaves the button disabled.
            assertFalse(tryButton.isEnabled());
            assertEquals(null, sharePage(camera));
        }
    }
}
