package veltavo.perfect.sweet.makeup.camera.virtual.makeover.consultation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;

import app.dialogs.HintInputTextDialog;
import app.ui.GdprManager;

import com.torletro.youcammakeup.kernelctrl.TestConfigHelper;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.YMKNetworkAPI;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.response.BrandActivationResponse;
import com.torletro.youcammakeup.kernelctrl.preference.QuickLaunchPreferenceHelper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.AppStart;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.BaseFragmentActivity;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.LocalServerSetup;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.R;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.activity.ConsultationSecretPageActivity;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.activity.DeepLinkActivity;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.activity.ExpiredWebViewActivity;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.activity.LauncherActivity;

import w.dialogs.AlertDialog;

/**
 * Entering in-store consultation mode from its secret page (ConsultationSecretPageActivity):
 * "Change id" opens the brand ID prompt; the device is moved to the brand entered and its settings
 * are loaded from the local server, the mode is on with that brand, and the app asks to be
 * restarted. (The licence date is checked when the app starts in the mode: ConsultationExpiryTest.)
 */
@RunWith(RobolectricTestRunner.class)
public class ConsultationEntryTest {

    /** The brand, its settings and the expiry shown are kept in memory for the process: the next test starts without them. */
    @After
    public void leaveTheMode() {
        QuickLaunchPreferenceHelper.clearAll();
        ConsultationModeUnit.clearBrandSettings();
        BaseFragmentActivity.Support.expiredWebOpened = false;
        BaseFragmentActivity.Support.expiredDialogShown = false;
        TestConfigHelper.getInstance().setPassConsultationLimitation(false);
    }

    @Test
    public void aBrandIdEnteredOnTheSecretPageTurnsTheModeOn() throws Exception {
        LocalServerSetup.start();
        ConsultationSecretPageActivity page = Robolectric.buildActivity(ConsultationSecretPageActivity.class).setup().get();
        page.findViewById(R.id.changeBrandIdButton).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        HintInputTextDialog prompt = (HintInputTextDialog) page.getSupportFragmentManager().findFragmentByTag("HintInputTextDialog");
        prompt.inputView.setText(" DEMO_STORE ");
        prompt.getView().findViewById(R.id.dialogButtonText1).performClick();
        awaitRestartPrompt();

        assertTrue(ConsultationModeUnit.isConsultEnabled());
        assertEquals("DEMO_STORE", QuickLaunchPreferenceHelper.ConsultationPrefs.getBrandId());
    }

    /** ymk://consultation?BrandId=... opens the home screen, which activates the device for that brand (its licence date stored) and turns the mode on. */
    @Test
    public void theConsultationLinkTurnsTheModeOnWithItsBrand() throws Exception {
        LocalServerSetup.start();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        GdprManager.setAgreed(false);
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("ymk://consultation?BrandId=DEMO_STORE"));
        DeepLinkActivity deepLink = Robolectric.buildActivity(DeepLinkActivity.class, link).setup().get();
        ShadowDialog.getLatestDialog().findViewById(R.id.agree_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        AppStart.open(shadowOf(deepLink).getNextStartedActivity());
        awaitRestartPrompt();

        assertTrue(ConsultationModeUnit.isConsultEnabled());
        assertEquals("DEMO_STORE", QuickLaunchPreferenceHelper.ConsultationPrefs.getBrandId());
        assertEquals(4102444800000L, QuickLaunchPreferenceHelper.ConsultationPrefs.getExpiredDate());
    }

    /**
     * A link of an expired brand after a valid one, opened as a user does (home restarts the app into
     * the splash, whose start in the mode asks for location: OK): the expiry is shown (the activation's
     * expired message, or the brand's expired page when the answer came before home's resume-time
     * licence check) and the mode is off, not on without a licence date.
     */
    @Test
    public void anExpiredBrandsLinkAfterAValidOneLeavesTheModeOff() throws Exception {
        theConsultationLinkTurnsTheModeOnWithItsBrand();
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("ymk://consultation?BrandId=OLD_STORE"));
        DeepLinkActivity deepLink = Robolectric.buildActivity(DeepLinkActivity.class, link).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(RuntimeEnvironment.getApplication()).clearStartedServices();
        AppStart.show(shadowOf(deepLink).getNextStartedActivity());
        Activity splash = AppStart.restart();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.alertDialog_buttonPositive).performClick();
        Activity home = AppStart.next(splash);
        assertEquals(LauncherActivity.class, home.getClass());
        String expired = BrandActivationResponse.getErrorMessage(YMKNetworkAPI.ResponseStatus.EXPIRED, 1600000000000L, "");
        boolean messageShown = false;
        boolean pageOpened = false;
        for (int i = 0; i < 600 && !messageShown && !pageOpened; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            messageShown = ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing()
                    && expired.equals(String.valueOf(((AlertDialog) ShadowDialog.getLatestDialog()).messageParams.text));
            Intent next = shadowOf(home).peekNextStartedActivity();
            pageOpened = next != null && ExpiredWebViewActivity.class.getName().equals(next.getComponent().getClassName());
        }
        assertTrue(messageShown || pageOpened);
        assertFalse(ConsultationModeUnit.isConsultEnabled());
        assertEquals(0L, QuickLaunchPreferenceHelper.ConsultationPrefs.getExpiredDate());
    }

    /**
     * The developer screen's "Consultation fast pass", ticked and applied, counts only in a debug or
     * beta build (where home's logo opens that screen): in this build an expired brand's link is
     * still refused and the mode stays off. (The test stores what the screen's Apply stores; the
     * Apply also wipes the app's database, which a relaunch rebuilds and which here outlives the test.)
     */
    @Test
    public void theDeveloperFastPassLeavesAnExpiredBrandRefused() throws Exception {
        LocalServerSetup.start();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        TestConfigHelper.getInstance().setPassConsultationLimitation(true);
        GdprManager.setAgreed(false);
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("ymk://consultation?BrandId=OLD_STORE"));
        DeepLinkActivity deepLink = Robolectric.buildActivity(DeepLinkActivity.class, link).setup().get();
        ShadowDialog.getLatestDialog().findViewById(R.id.agree_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        AppStart.open(shadowOf(deepLink).getNextStartedActivity());
        awaitRestartPrompt();
        String expired = BrandActivationResponse.getErrorMessage(YMKNetworkAPI.ResponseStatus.EXPIRED, 1600000000000L, "");
        assertEquals(expired, String.valueOf(((AlertDialog) ShadowDialog.getLatestDialog()).messageParams.text));
        assertFalse(ConsultationModeUnit.isConsultEnabled());
    }

    /** Runs the main looper until the restart prompt (ConsultationModeUnit.showCloseAppDialog) shows after the busy indicator. */
    private static void awaitRestartPrompt() throws InterruptedException {
        for (int i = 0; i < 600 && !(ShadowDialog.getLatestDialog() instanceof AlertDialog); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }
}
