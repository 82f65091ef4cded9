/*
 * Runs one new-user launch from start to finish. The local server and phone storage are set up, a
 * restart is recorded through RestartService, and AppStart follows the launch to the screen it
 * lands on. The skip button's confirmation dialog is then answered, and a second restart checks
 * where the app lands once the tutorial has been skipped.
 */
package veltavo.perfect.sweet.makeup.camera.virtual.makeover.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import com.pf.common.restart.RestartService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import app.ids.ViewIds;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.AppStart;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.LocalServerSetup;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.R;

/**
 * First-run tutorial: the splash opens it for a new user when the app starts with no screen to go
 * back to (RestartService.restart), skipping it asks first, and it shows only once.
 */
@RunWith(RobolectricTestRunner.class)
public class OpeningTutorialTest {

    @Test
    public void newUserSeesTheTutorialOnceAndCanSkipIt() throws Exception {
        LocalServerSetup.start();
        AppStart.phoneStorage();
        // This restart has to come before AppStart.restart, so the launch that AppStart drives
        // starts from the restarted state.
        RestartService.restart(RuntimeEnvironment.getApplication(), "new user");
        Activity tutorial = AppStart.next(AppStart.restart());
        assertTrue(tutorial instanceof OpeningTutorialActivity);
        View skip = tutorial.findViewById(R.id.tutorialSkipBtn);
        assertTrue(skip.isShown());
        skip.performClick();
        // Skip does not close the tutorial by itself. It opens a confirmation dialog, and only
        // that dialog's positive button goes on.
        Dialog askSkip = ShadowDialog.getLatestDialog();
        TextView agree = askSkip.findViewById(ViewIds.alertDialog_buttonPositive);
        // The positive button has to carry the skip wording, not a generic OK, so the click below
        // is the confirmation of the skip.
        assertEquals(tutorial.getString(R.string.tutorial_dialog_skip), agree.getText().toString());
        agree.performClick();
        assertTrue(tutorial.isFinishing());

        RestartService.restart(RuntimeEnvironment.getApplication(), "again");
        // A second restart after the skip has to land somewhere other than the tutorial; this is
        // how the test shows the tutorial appears only once.
        assertFalse(AppStart.next(AppStart.restart()) instanceof OpeningTutorialActivity);
    }
}
