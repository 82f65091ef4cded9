/*
 * Robolectric tests that drive face aging from the launcher's aging tile to the aged preview, once
 * from a picked photo and once from a camera shot. `agingHome` prepares the device (mounted
 * storage, a front camera, media info for the player, the local server, the cached key) and opens
 * the aging home. Each test then reaches the time-travel intent its own way and hands it to
 * `agedPreview`, which runs time travel and checks the preview. `next` is the polling step every
 * screen change goes through; it consumes each started intent.
 */
package veltavo.perfect.sweet.makeup.camera.virtual.makeover.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import app.content.CacheConfig;
import app.util.XorCodec;
import consent.BipaConsentManager;
import io.reactivex.plugins.RxJavaPlugins;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.utilities.DownloadFolderHelper;
import com.torletro.youcammakeup.kernelctrl.preference.QuickLaunchPreferenceHelper;
import com.torletro.youcammakeup.kernelctrl.viewengine.ImageBufferWrapper;
import com.torletro.youcammakeup.kernelctrl.viewengine.ViewEngine;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPackageManager;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.AppStart;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.LocalServerSetup;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.R;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.camera.FaceAgingDetectCameraCtrl;
import w.AgingDrawable;
import w.AgingImageView;
import w.AgingSeekBar;

/** Face aging: the home tile opens the aging home; a photo picked there travels through time to the aged preview. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FaceAgingTest {
    /**
     * The picker test puts its solid-colour bitmap in ViewEngine's buffer under this id and passes
     * the same id to `onImagePicked`, tying the pick to that buffer.
     */
    private static final long PHOTO_ID = -7L;

    /**
     * Each round advances the main looper 20 ms and sleeps 20 ms of wall time so work off the main
     * thread can post back; a 1000 ms budget allows about 50 rounds. It returns null on timeout,
     * so callers that read `getComponent` right away fail there.
     */
    private static Intent next(Activity activity, long timeoutMs) throws InterruptedException {
        final long end = System.currentTimeMillis() + timeoutMs;
        Intent intent;
        // `getNextStartedActivity` removes the intent it returns, so a started activity is seen
        // once and later calls look past it.
        while ((intent = shadowOf(activity).getNextStartedActivity()) == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
        return intent;
    }

    /** A phone with a front camera opens the aging home from home's aging tile. */
    private static AgingHomeActivity agingHome() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // The front camera is registered as camera 0 with orientation 270, so the camera test has
        // a front-facing device to open.
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        front.orientation = 270;
        ShadowCamera.addCameraInfo(0, front);
        // The phone's player plays the aging home's and time travel's background videos (served zipped by getPromoteItems).
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
        // The server runs before the launcher is built, so requests made while the screens open
        // reach it.
        LocalServerSetup.start();
        // The aging service key as an earlier run cached it (this build decodes no hidden secret to fetch one).
        CacheConfig.faceAgingApiKeyRaw.removeEntry(XorCodec.encodeXorBase64("local-aging-key", "PerfectCrop"));

        LauncherActivity launcher = AppStart.home();
        shadowOf(Looper.getMainLooper()).idle();
        launcher.findViewById(R.id.launcherAgingTile).performClick();
        // The tile's start is awaited, not read at once, since it may be posted rather than
        // started inside `performClick`.
        Intent home = next(launcher, 1000);
        assertEquals(AgingHomeActivity.class.getName(), home.getComponent().getClassName());
        // The activity is built from the captured intent, so it gets whatever extras the launcher
        // put in.
        return Robolectric.buildActivity(AgingHomeActivity.class, home).setup().get();
    }

    /** Time travel opens the aged preview, on before/after: the face at the age the service found (30) beside it at 70. */
    private static AgingPreviewActivity agedPreview(Intent travel) throws Exception {
        // `next` can return null after its budget; this assert makes that a plain failure rather
        // than a null dereference below.
        assertNotNull(travel);
        assertEquals(AgingTimeTravelActivity.class.getName(), travel.getComponent().getClassName());
        AgingTimeTravelActivity timeTravel = Robolectric.buildActivity(AgingTimeTravelActivity.class, travel).setup().get();
        // The budget is long because the preview is started only after the aging result arrives.
        Intent preview = next(timeTravel, 30_000);
        assertNotNull(preview);
        assertEquals(AgingPreviewActivity.class.getName(), preview.getComponent().getClassName());
        AgingPreviewActivity result = Robolectric.buildActivity(AgingPreviewActivity.class, preview).setup().get();
        // That is 2 s of looper time in 20 rounds of 100 ms, with real sleeps between, so the
        // preview's loading settles before its views are read.
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
        AgingDrawable shown = (AgingDrawable) ((AgingImageView) result.findViewById(R.id.agingImageView)).getDrawable();
        assertEquals(AgingImageView.Type.BEFORE_AFTER, shown.getType());
        assertEquals(70, ((AgingSeekBar) result.findViewById(R.id.agingSeekBar)).getYearsOld());
        // The 70-year face must also exist as 70.jpg in the aging download folder; `decodeFile`
        // gives null when the file is missing or unreadable.
        assertNotNull(BitmapFactory.decodeFile(DownloadFolderHelper.getAiAgingFolder() + "/70.jpg"));
        return result;
    }

    /** The saved picture's share page lists Instagram (installed here); picked, it first shows the hashtag to copy. */
    @Test
    public void pickedPhotoTravelsToTheAgedPreview() throws Exception {
        ComponentName instagram = new ComponentName("com.instagram.android", "com.instagram.share.handleractivity.ShareHandlerActivity");
        ShadowPackageManager packages = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        packages.addActivityIfNotPresent(instagram);
        IntentFilter filter = new IntentFilter(Intent.ACTION_SEND_MULTIPLE);
        filter.addDataType("image/*");
        packages.addIntentFilterForActivity(instagram, filter);
        AgingHomeActivity agingHome = agingHome();
        agingHome.findViewById(R.id.photoEntryClickRegion).performClick();
        // The photo entry first shows a guide dialog; its button starts the picker.
        Dialog guide = ShadowDialog.getLatestDialog();
        guide.findViewById(R.id.photoEntryButtonBackground).performClick();
        Intent pick = next(agingHome, 1000);
        assertEquals(AgingPickerActivity.class.getName(), pick.getComponent().getClassName());

        Bitmap photo = Bitmap.createBitmap(600, 800, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.rgb(210, 160, 130));
        ViewEngine.getInstance().setBuffer(PHOTO_ID, new ImageBufferWrapper(photo));
        AgingPickerActivity picker = Robolectric.buildActivity(AgingPickerActivity.class, pick).setup().get();
        // The pick is made by id instead of through a gallery UI, so the picker works on the
        // buffer set just above.
        picker.onImagePicked(PHOTO_ID);
        AgingPreviewActivity result = agedPreview(next(picker, 30_000));

        // Save: the picture is written to the gallery and the share page opens on it.
        result.findViewById(R.id.topToolBarDoneBtn).performClick();
        AgingShareFragment share = null;
        // The share fragment is added later; this waits up to 100 rounds (5 s of looper time) for
        // it under the tag "AgingPreviewActivity".
        for (int i = 0; i < 100 && share == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
            share = (AgingShareFragment) result.getSupportFragmentManager().findFragmentByTag("AgingPreviewActivity");
        }
        assertNotNull(share);
        try (java.io.InputStream saved = result.getContentResolver().openInputStream(Uri.parse(share.getMediaUriString()))) {
            // The saved picture is 1080 pixels wide, not the 600 of the picked photo.
            assertEquals(1080, BitmapFactory.decodeStream(saved).getWidth());
        }
        ListView targets = share.requireView().findViewById(R.id.shareMenu);
        // The ListView has children only after layout, so rows are waited for before row 0 is
        // clicked.
        for (int i = 0; i < 100 && targets.getChildCount() == 0; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        }
        targets.performItemClick(targets.getChildAt(0), 0, 0);
        // Picking Instagram shows the hashtag dialog before sharing; its text must be the
        // `ig_hash_tag` string.
        TextView tag = ShadowDialog.getLatestDialog().findViewById(R.id.ig_hash_tag_text);
        assertEquals(result.getString(R.string.ig_hash_tag), tag.getText().toString());
    }

    /**
     * The aging camera's shot: the preview is the first screen to ask for the ad settings, and with
     * no ad filled it goes on to the aged face.
     */
    @Test
    public void cameraShotTravelsToTheAgedPreviewWithNoAdFilled() throws Exception {
        // Granting these up front keeps runtime permission prompts out of the flow.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.INTERNET);
        QuickLaunchPreferenceHelper.GpuBenchmarkPrefs.setHadRunGpuBenchmark(true);
        InstrumentationRegistry.getInstrumentation().setInTouchMode(true);
        // Resetting the face-scan consent to not agreed makes the camera show that dialog, which
        // is agreed to below.
        new BipaConsentManager().setAgreed(false);
        AgingHomeActivity agingHome = agingHome();
        // The try-it button reveals the camera entry; `isShown` confirms it is visible before it
        // is clicked.
        agingHome.findViewById(R.id.tryItButton).performClick();
        View cameraEntry = agingHome.findViewById(R.id.cameraEntryClickRegion);
        assertTrue(cameraEntry.isShown());
        cameraEntry.performClick();
        Intent cameraIntent = next(agingHome, 1000);
        assertEquals(AgingCameraActivity.class.getName(), cameraIntent.getComponent().getClassName());

        AgingCameraActivity camera = Robolectric.buildActivity(AgingCameraActivity.class, cameraIntent).setup().get();
        // Robolectric leaves the window hidden; the window manager shows it on a phone.
        View decor = camera.getWindow().getDecorView();
        // `getViewRootImpl` and `dispatchAppVisibility` are not public, hence reflection; marking
        // the window visible lets the camera screen go on past its visibility checks.
        Object viewRoot = View.class.getMethod("getViewRootImpl").invoke(decor);
        viewRoot.getClass().getMethod("dispatchAppVisibility", boolean.class).invoke(viewRoot, true);
        shadowOf(Looper.getMainLooper()).idle();
        // The privacy consent, then the face-scan consent under it: the user agrees to both.
        List<Dialog> consents = ShadowDialog.getShownDialogs();
        // The last shown dialog is on top, so the top consent is agreed first and then the one
        // under it.
        consents.get(consents.size() - 1).findViewById(R.id.agree_btn).performClick();
        consents.get(consents.size() - 2).findViewById(R.id.agree_btn).performClick();
        SurfaceView surface = camera.findViewById(R.id.cameraGLSurfaceView);
        // The camera controller is the first callback on the surface's holder; `surfaceCreated` is
        // called by hand to start the camera as a real surface's creation would.
        FaceAgingDetectCameraCtrl ctrl = (FaceAgingDetectCameraCtrl) shadowOf(surface).getFakeSurfaceHolder()
                .getCallbacks().iterator().next();
        ctrl.surfaceCreated(surface.getHolder());
        // The user's face before the camera (the engine stand-ins find it well lit and frontal).
        Intent travel = null;
        // Up to 150 rounds: each feeds one blank preview frame (if the camera is open yet) and
        // waits up to 200 ms for time travel to start.
        for (int i = 0; i < 150 && travel == null; i++) {
            Camera phoneCamera = ctrl.getCameraController().makeupCtrl.camera;
            if (phoneCamera != null) {
                Camera.Size size = phoneCamera.getParameters().getPreviewSize();
                // width*height*3/2 is the size of an NV21 frame, 12 bits per pixel; a 640x480
                // preview gives 460800 bytes.
                shadowOf(phoneCamera).invokePreviewCallback(new byte[size.width * size.height * 3 / 2]);
            }
            travel = next(camera, 200);
        }
        // The app's errors, which on a phone close it.
        List<Throwable> thrown = new CopyOnWriteArrayList<>();
        // RxJava errors raised while the preview runs are collected here instead of going to the
        // default handler; the handler is reset afterwards.
        RxJavaPlugins.setErrorHandler(thrown::add);
        agedPreview(travel);
        RxJavaPlugins.setErrorHandler(null);
        // Comparing with an empty list puts any collected errors in the failure message.
        assertEquals(new ArrayList<Throwable>(), thrown);
    }
}
