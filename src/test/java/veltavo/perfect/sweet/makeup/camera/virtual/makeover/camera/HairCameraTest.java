/*
 * Drives the hair dye camera from start to finish under Robolectric. The setup method stores a
 * one-brand consultation setting, registers a front camera and grants the camera permission, and
 * the teardown clears the faces and preferences that setup and the test leave behind. The single
 * test follows the haircam deep link into HairCameraActivity. It then taps the chestnut colour
 * followed by the "none" row twice: once right after the click throttle ends, and once after the
 * colour's guid has reached LiveSettings. It then applies the colour a final time and takes the
 * shot. waitFor pumps the main looper while the app's worker threads run, and every tap goes
 * through LiveCameraTest.tap, which asserts that the view is shown.
 */
package veltavo.perfect.sweet.makeup.camera.virtual.makeover.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.SurfaceView;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import app.ui.GdprManager;
import app.util.ViewThrottler;

import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFutureTask;

import com.pf.makeupcam.camera.LiveMakeupCtrl;
import com.pf.makeupcam.camera.LiveSettings;
import com.pf.makeupcam.camera.MakeupCameraController;
import com.pf.makeupcam.camera.PeltaRel;
import com.pf.ymk.model.BeautyMode;
import com.torletro.youcammakeup.jniproxy.UIFaceRect;
import com.torletro.youcammakeup.jniproxy.UIVenusJNI;
import com.torletro.youcammakeup.kernelctrl.preference.QuickLaunchPreferenceHelper;

import java.time.Duration;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowEnvironment;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.R;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.activity.DeepLinkActivity;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.activity.HairCameraActivity;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.camera.panel.HairPanel;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.consultation.ConsultationModeUnit;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.widgetpool.dialogs.ShareDialogs;

/**
 * The hair dye camera of an in-store device: the store's hair camera link opens it on its hair
 * panel; a built-in hair colour tapped in the panel's colour list goes live ("none" tapped while it
 * is still being applied takes it off), and the shutter takes the shot with that hair colour to the
 * share page.
 */
@RunWith(RobolectricTestRunner.class)
public class HairCameraTest {

    @Before
    public void storeDeviceWithFrontCamera() throws Exception {
        // an in-store device: the link opens the hair camera itself (elsewhere, the makeup camera's hair tab)
        QuickLaunchPreferenceHelper.ConsultationPrefs.saveBrandSettingJsonCache(new JSONObject().put("brandList",
                new JSONArray().put(new JSONObject().put("brandId", "HAIR_STORE"))));
        ConsultationModeUnit.clearBrandSettings();
        ConsultationModeUnit.setEnabled(true);
        // An expiry one day past now, so the consultation setting stays in force for the whole
        // run.
        QuickLaunchPreferenceHelper.ConsultationPrefs.setExpiredDate(System.currentTimeMillis() + TimeUnit.DAYS.toMillis(1));
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        // The 270-degree front sensor is why the shot is later expected with the preview's width
        // and height swapped.
        front.orientation = 270;
        ShadowCamera.addCameraInfo(0, front);
        // Without this, the first camera screen starts the GPU benchmark screen for a result, as
        // LiveCameraTest's look test shows.
        QuickLaunchPreferenceHelper.GpuBenchmarkPrefs.setHadRunGpuBenchmark(true);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // A user past the first start's consent, so the link is not held back by it.
        GdprManager.setAgreed(true);
    }

    /**
     * LiveCameraTest notes that the quick-launch store lives across tests, so the store brand and
     * the added face are removed here; otherwise they would turn other tests' cameras into the
     * consultation camera.
     */
    @After
    public void leaveTheModeAndTheFace() {
        UIVenusJNI.photoFaces.clear();
        QuickLaunchPreferenceHelper.clearAll();
        ConsultationModeUnit.clearBrandSettings();
    }

    /**
     * Polls at most 500 times, idling the main looper and then sleeping 10 ms each time, which
     * gives roughly five seconds plus idle time; the final assert fails the test if the condition
     * still does not hold.
     */
    private static void waitFor(BooleanSupplier condition) throws Exception {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(condition.getAsBoolean());
    }

    private static Fragment panelOf(HairCameraActivity camera) {
        // Null until a panel is added; callers test it with instanceof, which is false for null.
        return camera.getSupportFragmentManager().findFragmentById(R.id.cameraPanelContainer);
    }

    @Test
    @Config(qualifiers = "w480dp-h640dp")
    public void hairColourTappedGoesLiveAndOnTheShot() throws Exception {
        // With the in-store brand from setup, this link leads to HairCameraActivity rather than
        // the makeup camera's hair tab.
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("ymk://action/haircam"));
        DeepLinkActivity deepLink = Robolectric.buildActivity(DeepLinkActivity.class, link).setup().get();
        Intent opened = shadowOf(deepLink).getNextStartedActivity();
        assertEquals(HairCameraActivity.class.getName(), opened.getComponent().getClassName());

        HairCameraActivity camera = Robolectric.buildActivity(HairCameraActivity.class, opened).setup().get();
        // More than one item is required because row 0 is the "none" item and the built-in colours
        // follow it.
        waitFor(() -> panelOf(camera) instanceof HairPanel && ((HairPanel) panelOf(camera)).paletteAdapter != null
                && ((HairPanel) panelOf(camera)).paletteAdapter.getItemCount() > 1);
        HairPanel hair = (HairPanel) panelOf(camera);
        assertEquals(BeautyMode.HAIR_DYE, hair.getBeautyMode());
        int row = hair.paletteAdapter.indexOfGuid("default_hair_dye_chestnut");
        // Checks that the colour sits after row 0, the "none" row.
        assertTrue(row > 0);
        // "none" tapped as soon as the list takes a tap after the colour's, and once the colour's
        // setting is recorded (its apply under way), leaves no colour live
        MakeupCameraController effects = ((CameraCtrl) camera.cameraCtrl).getMakeupCamCtrl();
        // Round false taps "none" as soon as the throttle allows. Round true first waits until
        // LiveSettings records the chestnut guid, meaning its apply has begun.
        for (boolean midApply : new boolean[] {false, true}) {
            hair.mainRecyclerView.scrollToPosition(row);
            // One second lets the list lay out the scrolled-to row and lets any earlier click
            // throttle run out.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            LiveCameraTest.tap(hair.mainRecyclerView.findViewHolderForAdapterPosition(row).itemView);
            // Advances exactly the throttle delay, so the "none" tap that follows is not swallowed
            // as too close to this one.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewThrottler.DEFAULT_DELAY_MS));
            if (midApply) {
                waitFor(() -> "default_hair_dye_chestnut".equals(LiveSettings.getInstance().getPaletteGuid(BeautyMode.HAIR_DYE)));
            }
            hair.mainRecyclerView.scrollToPosition(0);
            // Lays out row 0 so that its view holder exists before it is tapped.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20)); // a frame
            LiveCameraTest.tap(hair.mainRecyclerView.findViewHolderForAdapterPosition(0).itemView);
            // Runs the click's main-thread work, so any apply it starts is handed off before the
            // barriers below.
            shadowOf(Looper.getMainLooper()).idle();
            // what was on its way to the preview has got there
            Futures.submit(() -> null, effects.getApplyEffectCtrl().getExecutor()).get(60, TimeUnit.SECONDS);
            // The second barrier is an empty task on the view's queue, waited for up to 60
            // seconds, so the asserts read the settings only after that queue has reached it.
            ListenableFutureTask<Object> drawn = ListenableFutureTask.create(() -> null);
            effects.queueOnView(drawn);
            drawn.get(60, TimeUnit.SECONDS);
            // The message names the round, so a failure shows which timing of the "none" tap left
            // the colour on.
            assertFalse("midApply " + midApply, LiveSettings.getInstance().isApplied(BeautyMode.HAIR_DYE));
            assertNull(LiveSettings.getInstance().getPaletteGuid(BeautyMode.HAIR_DYE));
        }
        hair.mainRecyclerView.scrollToPosition(row);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // a frame, and the list's click throttle ends
        // A third tap on the colour, which now has to stay on through to the shot.
        LiveCameraTest.tap(hair.mainRecyclerView.findViewHolderForAdapterPosition(row).itemView);

        waitFor(() -> "default_hair_dye_chestnut".equals(LiveSettings.getInstance().getPaletteGuid(BeautyMode.HAIR_DYE)));
        // The hair colour's live payload is a PeltaRel.
        assertTrue(LiveSettings.getInstance().getPayload(BeautyMode.HAIR_DYE) instanceof PeltaRel);

        // the shutter, with a face on the preview (as LiveCameraTest)
        UIFaceRect face = new UIFaceRect();
        face.setLeft(100);
        face.setTop(150);
        face.setRight(380);
        face.setBottom(450);
        // The face the preview's face detection reports; it is cleared again in the teardown.
        UIVenusJNI.photoFaces.add(face);
        SurfaceView preview = camera.findViewById(R.id.cameraGLSurfaceView);
        // Called by hand so that the live controller opens the camera, which the next waitFor
        // watches for.
        camera.cameraCtrl.surfaceCreated(preview.getHolder());
        LiveMakeupCtrl live = ((CameraCtrl) camera.cameraCtrl).getMakeupCamCtrl().getLiveMakeupCtrl();
        waitFor(() -> live.camera != null);
        Camera.Size size = live.camera.getParameters().getPreviewSize();
        // A zero-filled frame of width × height × 3 / 2 bytes; for example, 640x480 gives 460800.
        shadowOf(live.camera).invokePreviewCallback(new byte[size.width * size.height * 3 / 2]);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        LiveCameraTest.tap(camera.findViewById(R.id.cameraShotButton));

        waitFor(() -> camera.getSupportFragmentManager().findFragmentByTag("SharePageDialog") != null);
        // the hair camera keeps the live engine's picture (the hair colour drawn in; the engine
        // stand-in leaves it as taken): the page shows that shot, upright as the preview showed it
        ShareDialogs share = (ShareDialogs) camera.getSupportFragmentManager().findFragmentByTag("SharePageDialog");
        // The share page's root view holds the shown photo as its first child ImageView.
        Bitmap shown = ((BitmapDrawable) ((ImageView) ((ViewGroup) share.getView()).getChildAt(0)).getDrawable()).getBitmap();
        // The sizes are swapped: a 640x480 preview frame is expected as 480x640, standing upright
        // as the portrait preview showed it.
        assertEquals(size.height + "x" + size.width, shown.getWidth() + "x" + shown.getHeight());
        // Taking the shot leaves the chosen colour live.
        assertEquals("default_hair_dye_chestnut", LiveSettings.getInstance().getPaletteGuid(BeautyMode.HAIR_DYE));
    }
}
