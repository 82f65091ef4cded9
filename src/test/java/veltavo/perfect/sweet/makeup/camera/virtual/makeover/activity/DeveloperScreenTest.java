package veltavo.perfect.sweet.makeup.camera.virtual.makeover.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pf.ymk.model.BeautyMode;
import com.torletro.beautycircle.controller.activity.PreferenceInfoActivity;
import com.torletro.beautycircle.controller.activity.PreferenceListActivity;
import com.torletro.beautycircle.controller.activity.SystemInfoActivity;
import com.torletro.youcammakeup.kernelctrl.TestConfigHelper;

import java.time.Duration;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import app.ui.GdprManager;
import localserver.LocalServer;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.AppStart;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.LocalServerSetup;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.R;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.database.ymk.types.CategoryType;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.template.PanelDataCenter;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.iap.IAPInfo;

/**
 * Developer screen (TestSettingActivity), reached as a user does after the app's start: settings
 * (the about link), About, five quick taps on About's hidden test spot. Each case taps its rows.
 */
@RunWith(RobolectricTestRunner.class)
public class DeveloperScreenTest {

    /**
     * Device info opens the system info, which asks for the phone permission first (its rows then
     * read the GL driver, which this host lacks); the preference reader lists the app's
     * preferences and opens one.
     */
    @Test
    public void infoScreensShowTheirRows() throws Exception {
        TestSettingActivity screen = openDeveloperScreen();
        SystemInfoActivity info = (SystemInfoActivity) open(screen, screen.findViewById(R.id.deviceInfoBtn));
        Intent asked = shadowOf(info).getNextStartedActivity();
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, asked.getAction());
        assertEquals(Manifest.permission.READ_PHONE_STATE, asked.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES)[0]);

        PreferenceListActivity list = (PreferenceListActivity) open(screen, row(screen, "Preference reader"));
        assertTrue(list.findViewById(R.id.fixed_title).isShown());
        PreferenceInfoActivity prefs = (PreferenceInfoActivity) open(list, row(list, "YOUCAMMAKEUP_ANDROID_QUICK_LAUNCH_SETTING"));
        assertTrue(((TextView) prefs.findViewById(R.id.filtered_title)).getText().toString().matches("RESULT \\[[0-9]+\\]"));
    }

    /**
     * The work manager row lists the app's scheduled works; the camera rows offer their choices, and
     * a choice is kept; the download row offers its categories and its Download button.
     */
    @Test
    public void workAndCameraDialogsShowTheirChoices() throws Exception {
        TestSettingActivity screen = openDeveloperScreen();
        row(screen, "Pfworkmanager test").performClick();
        idle();
        Dialog works = ShadowDialog.getLatestDialog();
        assertTrue(works.isShowing());
        for (int i = 0; i < 100 && ((RecyclerView) works.findViewById(R.id.work_info_recyclerview)).getAdapter() == null; i++) {
            idle();
        }
        assertNotNull(((RecyclerView) works.findViewById(R.id.work_info_recyclerview)).getAdapter());

        row(screen, "Camera library").performClick();
        idle();
        Dialog library = ShadowDialog.getLatestDialog();
        assertTrue(texts(library.getWindow().getDecorView()).startsWith("[Camera library][Camera1][Camera2][CameraVideoSource]"));
        row(library.getWindow().getDecorView(), "Camera2").performClick();
        assertEquals(1, TestConfigHelper.getInstance().getCameraLibrary());

        row(screen, "Camera config").performClick();
        idle();
        Dialog config = ShadowDialog.getLatestDialog();
        assertTrue(texts(config.getWindow().getDecorView()).startsWith("[Camera config][Front, 0\u00b0]"));
        row(config.getWindow().getDecorView(), "Front, 90\u00b0").performClick();
        assertEquals(90, TestConfigHelper.getInstance().getCameraConfig().orientation);

        row(screen, "Download more makeup").performClick();
        idle();
        assertTrue(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).endsWith("[Download]"));
    }

    /**
     * Download more makeup, NATURAL_LOOKS chosen: the app asks the server for the makeup tree, then
     * for the category's items, and downloads them all.
     */
    @Test
    public void downloadMoreMakeupDownloadsTheChosenCategory() throws Exception {
        TestSettingActivity screen = openDeveloperScreen();
        LocalServer server = LocalServerSetup.start();
        row(screen, "Download more makeup").performClick();
        idle();
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        row(dialog, "NATURAL_LOOKS").performClick();
        row(dialog, "Download").performClick();
        String[] natural = {"look-natural-golden-hour", "look-natural-velvet-rose", "look-natural-dewy"};
        for (int i = 0; i < 300 && !Arrays.stream(natural).allMatch(PanelDataCenter::itemExists); i++) {
            idle();
        }
        assertTrue(server.received("/service/V2/getMakeupItem").get(0).param("guids") == null);
        for (String guid : natural) {
            assertFalse(server.received("/files/content/" + guid + ".zip").isEmpty());
            assertTrue(PanelDataCenter.itemExists(guid));
        }

        // HAIR_BAND: its hair band comes in as a hair band pattern
        row(screen, "Download more makeup").performClick();
        idle();
        dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        ((RecyclerView) dialog.findViewById(R.id.radio_group)).scrollToPosition(CategoryType.HAIR_BAND.ordinal());
        idle();
        row(dialog, "HAIR_BAND").performClick();
        row(dialog, "Download").performClick();
        for (int i = 0; i < 300 && PanelDataCenter.getPatternById("hairband-satin-bow") == null; i++) {
            idle();
        }
        assertFalse(server.received("/files/content/hairband-satin-bow.zip").isEmpty());
        assertEquals(BeautyMode.HAIR_BAND, PanelDataCenter.getPatternById("hairband-satin-bow").getBeautyMode());
    }

    /** Choose env lists the server's test environments; Server URL offers the switch to the other server. */
    @Test
    public void serverRowsOfferTheirSwitches() throws Exception {
        TestSettingActivity screen = openDeveloperScreen();
        Dialog before = ShadowDialog.getLatestDialog();
        row(screen, "Choose env").performClick();
        for (int i = 0; i < 100 && ShadowDialog.getLatestDialog() == before; i++) {
            idle();
        }
        assertTrue(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("[" + LocalServerSetup.ENV_NAME + "]"));

        row(screen, "Server URL").performClick();
        idle();
        assertTrue(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("[Switch to production]"));
    }

    /**
     * The IAP rows: the status row names the server's plans; consuming finds no purchase, the
     * payment dialogs and the churn offer (its plan from the server) show; the offer's Continue
     * buys nothing, and the app stays unpaid.
     */
    @Test
    public void iapRowsShowTheirDialogsAndTheAppStaysUnpaid() throws Exception {
        TestSettingActivity screen = openDeveloperScreen();
        for (int i = 0; i < 100 && !texts(screen).contains("Yearly : subscribe_iap_12_months("); i++) {
            idle();
        }
        assertTrue(texts(screen).contains("Yearly : subscribe_iap_12_months("));
        row(screen, "Consume IAP pro purchase").performClick();
        row(screen, "Payment unsuccessful dialog").performClick();
        idle();
        assertTrue(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).startsWith("[Payment problem]"));

        row(screen, "Show churn recovery dialog for cancelled subscriber").performClick();
        screen.getSupportFragmentManager().executePendingTransactions();
        View offer = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        assertTrue(texts(offer).contains("[Come back with 65% off: $24.99]"));
        row(offer, "Continue").performClick();
        // The offer's picture strip reposts its scroll with no delay, so the main looper never
        // idles while it shows: tasks run one at a time.
        for (int i = 0; i < 50; i++) {
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        assertFalse(TestConfigHelper.getInstance().isEnableIapFakePro());
        assertFalse(IAPInfo.getInstance().checkPurchaseState());
    }

    /** Home through the app's start, settings from the about link, its About row, five taps on About's test spot. */
    private static TestSettingActivity openDeveloperScreen() throws Exception {
        LocalServerSetup.start();
        AppStart.home();
        GdprManager.setAgreed(false);
        DeepLinkActivity link = Robolectric.buildActivity(DeepLinkActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("ymk://action/about"))).setup().get();
        ShadowDialog.getLatestDialog().findViewById(R.id.agree_btn).performClick();
        idle();
        Activity settings = AppStart.show(shadowOf(link).getNextStartedActivity());
        Activity about = open(settings, settings.findViewById(R.id.aboutBtn));
        View spot = about.findViewById(R.id.launcherTestSettingBtn);
        assertTrue(spot.isShown());
        for (int i = 0; i < 5; i++) {
            spot.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        }
        TestSettingActivity screen = (TestSettingActivity) AppStart.show(shadowOf(about).getNextStartedActivity());
        idle();
        return screen;
    }

    /** Taps the view and shows the screen it opens. */
    private static Activity open(Activity from, View tapped) {
        assertTrue(tapped.isShown());
        tapped.performClick();
        for (int i = 0; i < 100 && shadowOf(from).peekNextStartedActivity() == null; i++) {
            idle();
        }
        Activity opened = AppStart.show(shadowOf(from).getNextStartedActivity());
        idle();
        return opened;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        try {
            Thread.sleep(10);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    /** The shown, clickable view that holds the text. */
    private static View row(Activity activity, String text) {
        return row(activity.getWindow().getDecorView(), text);
    }

    private static View row(View root, String text) {
        View found = find(root, text);
        assertNotNull(text, found);
        while (!found.hasOnClickListeners()) {
            found = (View) found.getParent();
        }
        assertTrue(text, found.isShown());
        return found;
    }

    private static View find(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static String texts(Activity activity) {
        return texts(activity.getWindow().getDecorView());
    }

    /** The shown texts under the view, each in brackets. */
    private static String texts(View view) {
        StringBuilder out = new StringBuilder();
        if (view.getVisibility() == View.VISIBLE) {
            if (view instanceof TextView) {
                out.append('[').append(((TextView) view).getText()).append(']');
            }
            if (view instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                    out.append(texts(((ViewGroup) view).getChildAt(i)));
                }
            }
        }
        return out.toString();
    }
}
