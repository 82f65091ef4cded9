package veltavo.perfect.sweet.makeup.camera.virtual.makeover.skincare;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Environment;
import android.os.Looper;

import android.view.SurfaceView;
import android.view.View;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.pf.makeupcam.camera.SkinCare;
import com.torletro.youcammakeup.jniproxy.UIVenusJNI;

import java.time.Duration;
import java.util.Calendar;
import java.util.Date;
import java.util.TreeMap;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import consent.BipaConsentManager;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.AppStart;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.LocalServerSetup;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.R;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.activity.LauncherActivity;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.skincare.unit.SkinCareDaily;

/**
 * Skin care: the launcher's tile opens the skin care screen, whose camera stays out until the user
 * agrees to the face-scan consent; the scan of a face then shows its scores and the skin diary
 * button stores the result and opens the diary on it; the diary's back leads to a second scan.
 */
@RunWith(RobolectricTestRunner.class)
public class SkinCareScanTest {

    private static void run(int ms) throws InterruptedException {
        for (int i = 0; i < ms / 100; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
    }

    /** Runs frames through the camera until the scan shows its result, then opens the diary from it. */
    private static Intent scanToDiary(SkinCareActivity skinCare, SkinCareFragment fragment, SkinCare.SkinAnalysisReport scores)
            throws Exception {
        SurfaceView preview = skinCare.findViewById(R.id.cameraGLSurfaceView);
        SkinCareCtrl ctrl = fragment.cameraCtrl;
        ctrl.surfaceCreated(preview.getHolder());
        run(3000);
        Camera.Size size = ctrl.camera.getParameters().getPreviewSize();
        // the cloud benchmark's size, which the camera offers
        assertEquals(1280 * 720, size.width * size.height);
        byte[] frame = new byte[size.width * size.height * 3 / 2];
        for (int i = 0; i < 40 && !ctrl.isCompareViewVisible(); i++) {
            shadowOf(ctrl.camera).invokePreviewCallback(frame.clone());
            run(200);
        }

        // The result shows on the scan page; the skin diary button stores it and opens the diary.
        assertTrue(ctrl.isCompareViewVisible());
        assertEquals(String.valueOf(scores.total_score), ((TextView) skinCare.findViewById(R.id.totalScore)).getText().toString());
        assertEquals(String.valueOf(scores.skin_age), ((TextView) skinCare.findViewById(R.id.skinAge)).getText().toString());
        // The total score and the skin age each show after their name, not run together.
        TextView healthName = skinCare.findViewById(R.id.skinHealthText);
        TextView ageName = skinCare.findViewById(R.id.skinAgeTitle);
        assertTrue(healthName.isShown() && ageName.isShown());
        assertEquals("Skin health", healthName.getText().toString());
        assertEquals("Skin age", ageName.getText().toString());
        // Each score ring the scan fills shows its name under its value; All and Acne, which it does not fill, show no ring.
        String[] names = {"Spots", "Wrinkles", "Texture", "Dark circles"};
        for (int i = 0; i < names.length; i++) {
            View ring = skinCare.findViewById(SkinCareDaily.SCORE_IDS[i + 1]);
            TextView label = ring.findViewById(R.id.score_text);
            assertTrue(label.isShown());
            assertEquals(names[i], label.getText().toString());
            assertFalse(((TextView) ring.findViewById(R.id.score_value)).getText().toString().isEmpty());
        }
        assertFalse(skinCare.findViewById(SkinCareDaily.SCORE_IDS[0]).isShown());
        assertFalse(skinCare.findViewById(SkinCareDaily.SCORE_IDS[5]).isShown());
        skinCare.findViewById(R.id.skinDiaryBtn).performClick();
        run(2000);
        Intent diary = shadowOf(skinCare).getNextStartedActivity();
        assertEquals(SkinCareDailyActivity.class.getName(), diary.getComponent().getClassName());
        return diary;
    }

    /** A new phone's launcher tile opens the skin camera; it comes once the user agrees to the consent. */
    private static SkinCareFragment skinCameraAfterConsent() throws Exception {
        LocalServerSetup.start();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        new BipaConsentManager().setAgreed(false);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        front.orientation = 270;
        ShadowCamera.addCameraInfo(0, front);
        // a new phone, of a model the cloud benchmark knows (1280x720), whose camera offers 1280x720
        Camera offered = Camera.open(0);
        shadowOf(offered.getParameters()).addSupportedPreviewSize(1280, 720);
        offered.release();
        InstrumentationRegistry.getInstrumentation().setInTouchMode(true);

        LauncherActivity launcher = AppStart.home();
        shadowOf(Looper.getMainLooper()).idle();
        launcher.findViewById(R.id.launcherSkinCareTile).performClick();
        Intent intent = shadowOf(launcher).getNextStartedActivity();
        assertEquals(SkinCareActivity.class.getName(), intent.getComponent().getClassName());

        SkinCareActivity skinCare = Robolectric.buildActivity(SkinCareActivity.class, intent).setup().get();
        // Robolectric leaves the window hidden; the window manager shows it on a phone.
        View decor = skinCare.getWindow().getDecorView();
        Object viewRoot = View.class.getMethod("getViewRootImpl").invoke(decor);
        viewRoot.getClass().getMethod("dispatchAppVisibility", boolean.class).invoke(viewRoot, true);
        shadowOf(Looper.getMainLooper()).idle();
        Dialog consent = ShadowDialog.getLatestDialog();
        assertTrue(consent.isShowing());
        assertNull(skinCare.getSupportFragmentManager().findFragmentById(R.id.cameraLayout));

        consent.findViewById(R.id.agree_btn).performClick();
        run(1000);
        SkinCareFragment fragment = (SkinCareFragment) skinCare.getSupportFragmentManager().findFragmentById(R.id.cameraLayout);
        assertNotNull(fragment);
        return fragment;
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi") // a phone's 9:16 screen
    public void consentThenTwoScansStoreTheirResultsInTheDiary() throws Exception {
        SkinCareFragment fragment = skinCameraAfterConsent();
        SkinCareActivity skinCare = (SkinCareActivity) fragment.getActivity();

        // The scan: the user's face before the camera; the skin engine (a stand-in) finds it well lit and scores it.
        SkinCare.SkinAnalysisReport scores = UIVenusJNI.plainSkinReport();
        Intent diary = scanToDiary(skinCare, fragment, scores);
        TreeMap<Date, SkinCareDaily.SkinRecord> stored = SkinCareDaily.mergeLocalRecords(new TreeMap<>());
        assertEquals(scores.skin_age, stored.lastEntry().getValue().skinAge);
        assertEquals(scores.total_score, stored.lastEntry().getValue().totalScore);

        // The diary shows the record.
        SkinCareDailyActivity diaryPage = Robolectric.buildActivity(SkinCareDailyActivity.class, diary).setup().get();
        run(2000);
        assertEquals(String.valueOf(scores.skin_age), ((TextView) diaryPage.findViewById(R.id.record_skin_age)).getText().toString());

        // A logged-out user sees the diary under its sign-up panel; its back goes to the skin camera,
        // and a second scan is the diary's second record of the day.
        View back = diaryPage.findViewById(R.id.promote_back_button);
        assertTrue(back.isShown());
        back.performClick();
        run(500);
        Intent again = shadowOf(diaryPage).getNextStartedActivity();
        assertEquals(SkinCareActivity.class.getName(), again.getComponent().getClassName());
        SkinCareActivity second = Robolectric.buildActivity(SkinCareActivity.class, again).setup().get();
        run(1000);
        scanToDiary(second, (SkinCareFragment) second.getSupportFragmentManager().findFragmentById(R.id.cameraLayout), scores);
        assertEquals(stored.size() + 1, SkinCareDaily.mergeLocalRecords(new TreeMap<>()).size());
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void todaysScanOpensTheDiaryOnTheDayAfterAnOlderRecord() throws Exception {
        SkinCareDaily.clearPreferences();
        // a scan kept from three days ago
        Calendar earlier = Calendar.getInstance();
        earlier.add(Calendar.DAY_OF_MONTH, -3);
        SkinCareDaily.SkinRecord old = new SkinCareDaily.SkinRecord();
        old.date = old.time = earlier.getTime();
        old.totalScore = 70;
        old.skinAge = 30;
        SkinCareDaily.addRecord(old);

        SkinCareFragment fragment = skinCameraAfterConsent();
        SkinCare.SkinAnalysisReport scores = UIVenusJNI.plainSkinReport();
        Intent diary = scanToDiary((SkinCareActivity) fragment.getActivity(), fragment, scores);
        SkinCareDailyActivity diaryPage = Robolectric.buildActivity(SkinCareDailyActivity.class, diary).setup().get();
        run(2000);

        // The diary opens on today's page (1D), which holds the new scan.
        assertTrue(diaryPage.findViewById(R.id.daily_1D).isSelected());
        assertFalse(diaryPage.findViewById(R.id.daily_1W).isSelected());
        assertEquals(String.valueOf(scores.skin_age), ((TextView) diaryPage.findViewById(R.id.record_skin_age)).getText().toString());
    }
}
