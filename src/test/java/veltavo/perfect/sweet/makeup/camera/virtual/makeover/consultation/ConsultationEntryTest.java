package veltavo.perfect.sweet.makeup.camera.virtual.makeover.consultation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import app.dialogs.HintInputTextDialog;

import com.torletro.youcammakeup.kernelctrl.preference.QuickLaunchPreferenceHelper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.LocalServerSetup;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.R;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.activity.ConsultationSecretPageActivity;

import w.dialogs.AlertDialog;

/**
 * Entering in-store consultation mode from its secret page (ConsultationSecretPageActivity):
 * "Change id" opens the brand ID prompt; the device is moved to the brand entered and its settings
 * are loaded from the local server, the mode is on with that brand, and the app asks to be
 * restarted. (The licence date is checked when the app starts in the mode: ConsultationExpiryTest.)
 */
@RunWith(RobolectricTestRunner.class)
public class ConsultationEntryTest {

    /** The brand and its settings are kept in memory for the process: the next test starts without them. */
    @After
    public void leaveTheMode() {
        QuickLaunchPreferenceHelper.clearAll();
        ConsultationModeUnit.clearBrandSettings();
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
        for (int i = 0; i < 100 && !(ShadowDialog.getLatestDialog() instanceof AlertDialog); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }

        assertTrue(ConsultationModeUnit.isConsultEnabled());
        assertEquals("DEMO_STORE", QuickLaunchPreferenceHelper.ConsultationPrefs.getBrandId());
        // the restart prompt (ConsultationModeUnit.showCloseAppDialog) after the busy indicator
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }
}
