package veltavo.perfect.sweet.makeup.camera.virtual.makeover.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.SurfaceView;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;
import com.torletro.youcammakeup.kernelctrl.preference.QuickLaunchPreferenceHelper;


import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import app.content.AiBaUtils;
import app.share.CameraFeatureFlags;
import app.ui.GdprManager;
import consent.BipaConsentManager;
import consent.BipaPrefs;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.AppStart;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.LocalServerSetup;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.R;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.camera.AiBaCameraCtrl;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.camera.panel.consultationmode.ConsultationBipaAnnounceDialogFragment;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.consultation.ConsultationModeUnit;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.datamodel.ConsultationBipaDataModel;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.widgetpool.adapter.AiResultPageAdapter;

/**
 * AI beauty advisor: the link opens the sample photos, or the advisor's own camera; the photo picked or
 * taken is scanned, the looks most like the face are shown and one is tried on.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AiBeautyAdvisorTest {

    private static Intent next(Activity activity, long timeoutMs) throws InterruptedException {
        final long end = System.currentTimeMillis() + timeoutMs;
        Intent intent;
        while ((intent = shadowOf(activity).getNextStartedActivity()) == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
        return intent;
    }

    /** Runs the main looper for ms of clock time, giving the camera and network threads time too. */
    private static void run(int ms) throws InterruptedException {
        for (int i = 0; i < ms / 100; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
    }

    /** The scan of the photo ends on the result page: the looks the advisor found most like the face, best first, with their likeness. */
    private static AiBaResultPageActivity scanToResults(Intent scan) throws InterruptedException {
        ActivityController<AiBaPhotoScanActivity> scanning = Robolectric.buildActivity(AiBaPhotoScanActivity.class, scan).create();
        AiBaPhotoScanActivity scanner = scanning.get();
        // The scan animation loops (lottie_loop) until the advisor answers; Robolectric cuts a
        // looping animator to one repeat, so the loop gets a count that outlasts the upload.
        ((LottieAnimationView) scanner.findViewById(R.id.scanFaceAnimation)).setRepeatCount(1000);
        scanning.start().postCreate(null).resume().visible();
        Intent result = next(scanner, 20_000);
        assertNotNull(result);
        assertEquals(AiBaResultPageActivity.class.getName(), result.getComponent().getClassName());

        AiBaResultPageActivity page = Robolectric.buildActivity(AiBaResultPageActivity.class, result).setup().get();
        next(page, 1_000);
        // The title, then the looks the advisor found most like the face, best first, with their likeness.
        AiResultPageAdapter looks = (AiResultPageAdapter) ((RecyclerView) page.findViewById(R.id.similarResultRecyclerView)).getAdapter();
        assertEquals(3, looks.getItemCount());
        assertEquals("101", looks.getItem(1).getSimilarLookInfo().getLookId());
        assertEquals(87, looks.getItem(1).getSimilarLookInfo().getSimilarPercentage());
        assertEquals(1, looks.getSelectedPosition());

        return page;
    }

    /** Try it on the selected look. */
    private static Intent trySelectedLook(AiBaResultPageActivity page) throws InterruptedException {
        RecyclerView rows = page.findViewById(R.id.similarResultRecyclerView);
        rows.measure(1080, 1920);
        rows.layout(0, 0, 1080, 1920);
        rows.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.tryIt).performClick();
        return next(page, 1_000);
    }

    @Test
    public void pickerOpensEmptyBeforeTheSamplePhotosAreDownloaded() throws Exception {
        File samples = new File(AiBaPhotoPickerActivity.Companion.getPhotoDirectory());
        File[] left = samples.listFiles();
        for (File f : left == null ? new File[0] : left) {
            f.delete();
        }
        samples.delete();
        AiBaPhotoPickerActivity picker = Robolectric.buildActivity(AiBaPhotoPickerActivity.class).setup().get();
        RecyclerView grid = picker.findViewById(R.id.photosDisplayRecyclerView);
        assertEquals(0, grid.getAdapter().getItemCount());
    }

    @Test
    public void pickedSamplePhotoIsScannedIntoLookRecommendations() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        GdprManager.setAgreed(true);
        LocalServerSetup.start();

        // The sample photos of the promotion page, as its download leaves them (thumbnail "s.jpg" beside each photo).
        File samples = new File(AiBaPhotoPickerActivity.Companion.getPhotoDirectory());
        samples.mkdirs();
        Bitmap photo = Bitmap.createBitmap(600, 800, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.rgb(200, 150, 120));
        for (String name : new String[]{"01.jpg", "01s.jpg"}) {
            try (OutputStream out = new FileOutputStream(new File(samples, name))) {
                photo.compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
        }

        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("ymk://action/tryAiBa?pickphoto=true"));
        DeepLinkActivity deepLink = Robolectric.buildActivity(DeepLinkActivity.class, link).setup().get();
        Intent pick = next(deepLink, 5_000);
        assertEquals(AiBaPhotoPickerActivity.class.getName(), pick.getComponent().getClassName());

        AiBaPhotoPickerActivity picker = Robolectric.buildActivity(AiBaPhotoPickerActivity.class, pick).setup().get();
        RecyclerView grid = picker.findViewById(R.id.photosDisplayRecyclerView);
        grid.measure(600, 800);
        grid.layout(0, 0, 600, 800);
        grid.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent scan = next(picker, 1_000);
        assertEquals(AiBaPhotoScanActivity.class.getName(), scan.getComponent().getClassName());

        // Try it: the sample photo opens in the advisor's editor on the selected look.
        Intent tryIt = trySelectedLook(scanToResults(scan));
        assertEquals(AiBaEditViewActivity.class.getName(), tryIt.getComponent().getClassName());
        assertEquals("101", tryIt.getStringExtra("AI_BA_TRY_LOOK_ID"));
        AiBaEditViewActivity editor = Robolectric.buildActivity(AiBaEditViewActivity.class, tryIt).setup().get();
        // The look's package is downloaded from the server and the look goes on the photo.
        for (int i = 0; i < 300 && !"101".equals(AiBaUtils.getLookId()); i++) {
            run(100);
        }
        assertEquals("101", AiBaUtils.getLookId());
        assertFalse(editor.isFinishing());

        // The editor's look strip shows both looks; a tap on the second puts it on.
        RecyclerView strip = editor.findViewById(R.id.aiBaTryLookRecyclerView);
        for (int i = 0; i < 600 && (strip.findViewHolderForAdapterPosition(1) == null || !strip.findViewHolderForAdapterPosition(1).itemView.isShown()); i++) {
            run(100);
        }
        assertTrue(strip.findViewHolderForAdapterPosition(0).itemView.isShown());
        strip.findViewHolderForAdapterPosition(1).itemView.performClick();
        for (int i = 0; i < 600 && !"102".equals(AiBaUtils.getLookId()); i++) {
            run(100);
        }
        assertEquals("102", AiBaUtils.getLookId());
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi") // a phone's 9:16 screen
    public void advisorCameraShotIsScannedIntoLookRecommendations() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        GdprManager.setAgreed(true);
        LocalServerSetup.start();
        new BipaConsentManager().setAgreed(false);
        // A new phone with a front camera offering only 4:3 sizes (320x240, 640x480), of a model the
        // cloud benchmark knows (30 fps at 1280x720); the app's first start (the splash) fetches it.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.INTERNET);
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        front.orientation = 270;
        ShadowCamera.addCameraInfo(0, front);
        AppStart.home();

        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("ymk://action/tryAiBa"));
        DeepLinkActivity deepLink = Robolectric.buildActivity(DeepLinkActivity.class, link).setup().get();
        Intent cameraIntent = next(deepLink, 5_000);
        assertEquals(AiBaCameraActivity.class.getName(), cameraIntent.getComponent().getClassName());

        AiBaCameraActivity camera = Robolectric.buildActivity(AiBaCameraActivity.class, cameraIntent).setup().get();
        // Robolectric leaves the window hidden; the window manager shows it on a phone.
        View decor = camera.getWindow().getDecorView();
        Object viewRoot = View.class.getMethod("getViewRootImpl").invoke(decor);
        viewRoot.getClass().getMethod("dispatchAppVisibility", boolean.class).invoke(viewRoot, true);
        shadowOf(Looper.getMainLooper()).idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.agree_btn).performClick();

        SurfaceView preview = camera.findViewById(R.id.cameraGLSurfaceView);
        AiBaCameraCtrl ctrl = (AiBaCameraCtrl) shadowOf(preview).getFakeSurfaceHolder().getCallbacks().iterator().next();
        ctrl.surfaceCreated(preview.getHolder());
        run(3000);
        // The benchmark is kept as the cameras read it: its size, and the front camera's estimate
        // (640x480 at 30 * 1280x720 / 640x480 = 90 fps), so the phone is not taken for a low-end one.
        assertEquals(1280, QuickLaunchPreferenceHelper.GpuBenchmarkPrefs.getResolution().getWidth());
        assertEquals(90f, QuickLaunchPreferenceHelper.GpuBenchmarkPrefs.getEstimateFpsFront(), 0.1f);
        assertFalse(CameraFeatureFlags.isLowEndDevice());
        Camera device = ctrl.getCameraCtrl().getMakeupCtrl().camera;
        Camera.Size size = device.getParameters().getPreviewSize();
        byte[] frame = new byte[size.width * size.height * 3 / 2];
        // The user's face before the camera: the skin engine stand-in scores it and the countdown takes the shot.
        for (int i = 0; i < 150 && shadowOf(camera).peekNextStartedActivity() == null; i++) {
            shadowOf(device).invokePreviewCallback(frame.clone());
            run(200);
        }
        Intent scan = shadowOf(camera).getNextStartedActivity();
        assertEquals(AiBaPhotoScanActivity.class.getName(), scan.getComponent().getClassName());
        assertTrue(new File(scan.getStringExtra("AI_BA_IMAGE_PATH")).isFile());

        // Try it: the camera's photo opens the live try-on camera on the selected look.
        Intent tryIt = trySelectedLook(scanToResults(scan));
        assertEquals(AiBaTryLookCameraActivity.class.getName(), tryIt.getComponent().getClassName());
        assertEquals("101", tryIt.getStringExtra("AI_BA_TRY_LOOK_ID"));
        AiBaUtils.setLookId("");
        AiBaTryLookCameraActivity tryOn = Robolectric.buildActivity(AiBaTryLookCameraActivity.class, tryIt).setup().get();
        // The look's package is downloaded and the look goes on the live camera.
        for (int i = 0; i < 300 && !"101".equals(AiBaUtils.getLookId()); i++) {
            run(100);
        }
        assertEquals("101", AiBaUtils.getLookId());
        assertFalse(tryOn.isFinishing());
    }

    /** A store's advisor in Illinois, where the store asks the customer's consent; the customer has given none. */
    private static void inAnIllinoisStore() throws InterruptedException {
        LocalServerSetup.start();
        new BipaConsentManager().setAgreed(false);
        ConsultationModeUnit.requestBrandActivation("DEMO_STORE").blockingGet();
        ConsultationModeUnit.requestBrandSetting("DEMO_STORE", 0L).blockingGet();
        QuickLaunchPreferenceHelper.setInitResponseCountryCode("US");
        // the state the customer picked (BipaStateListDialogFragment saves it off the main thread)
        Thread picked = new Thread(() -> ConsultationBipaDataModel.saveSelectedState("IL"));
        picked.start();
        picked.join();
    }

    /** The customer declines the store's consent page the screen shows: the screen closes, and no consent is kept. */
    private static void declineTheConsentOn(androidx.fragment.app.FragmentActivity screen) throws Exception {
        ConsultationBipaAnnounceDialogFragment consent = null;
        for (int i = 0; i < 300 && consent == null; i++) {
            run(100);
            consent = (ConsultationBipaAnnounceDialogFragment) screen.getSupportFragmentManager().findFragmentByTag("BipaAnnounceFragment");
        }
        assertNotNull(consent);
        consent.disagreeBipa(); // the page's cancel button
        run(500);
        assertTrue(screen.isFinishing());
        assertFalse(BipaPrefs.Companion.getPrefs().getBoolean("PREF_KEY_BIPA_AGREE", false));
    }

    @Test
    public void storeCustomerWhoDeclinesTheConsentOnThePickerIsNotTakenAsAgreeing() throws Exception {
        try {
            inAnIllinoisStore();
            declineTheConsentOn(Robolectric.buildActivity(AiBaPhotoPickerActivity.class).setup().get());
        } finally {
            QuickLaunchPreferenceHelper.clearAll();
            ConsultationModeUnit.clearBrandSettings();
        }
    }

    @Test
    public void storeConsentOnThePickerStillAnswersAfterThePhoneIsTurned() throws Exception {
        try {
            inAnIllinoisStore();
            ActivityController<AiBaPhotoPickerActivity> picker = Robolectric.buildActivity(AiBaPhotoPickerActivity.class).setup();
            for (int i = 0; i < 300 && picker.get().getSupportFragmentManager().findFragmentByTag("BipaAnnounceFragment") == null; i++) {
                run(100);
            }
            picker.recreate(); // the phone is turned while the consent page shows
            Object restored = picker.get().getSupportFragmentManager().findFragmentByTag("BipaAnnounceFragment");
            for (int i = 0; i < 300 && picker.get().getSupportFragmentManager().findFragmentByTag("BipaAnnounceFragment") == restored; i++) {
                run(100); // until the picker shows its own page again
            }
            declineTheConsentOn(picker.get());
        } finally {
            QuickLaunchPreferenceHelper.clearAll();
            ConsultationModeUnit.clearBrandSettings();
        }
    }

    @Test
    public void storeCustomerWhoDeclinesTheConsentOnTheScanIsNotTakenAsAgreeing() throws Exception {
        try {
            inAnIllinoisStore();
            // the store's link to the advisor on one of its sample photos (ymk://action/tryAiBa?image=...)
            Intent scan = new Intent(RuntimeEnvironment.getApplication(), AiBaPhotoScanActivity.class)
                    .putExtra("AI_BA_IMAGE_PATH", AiBaPhotoPickerActivity.Companion.getPhotoDirectory() + "01.jpg")
                    .putExtra("AI_BA_IS_SAMPLE_PHOTO", true);
            declineTheConsentOn(Robolectric.buildActivity(AiBaPhotoScanActivity.class, scan).setup().get());
        } finally {
            QuickLaunchPreferenceHelper.clearAll();
            ConsultationModeUnit.clearBrandSettings();
        }
    }
}
