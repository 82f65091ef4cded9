package veltavo.perfect.sweet.makeup.camera.virtual.makeover.activity;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.fragment.app.FragmentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * The in-store US state picker: turning the phone while it is shown (the system rebuilds the screen
 * and its dialogs) keeps the picker on screen.
 */
@RunWith(RobolectricTestRunner.class)
public class BipaStateListDialogTest {

    @Test
    public void theStatePickerStaysWhenThePhoneIsTurned() {
        ActivityController<FragmentActivity> screen = Robolectric.buildActivity(FragmentActivity.class).setup();
        new BipaStateListDialogFragment(() -> { }).show(screen.get().getSupportFragmentManager(), "BipaStateListDialogFragment");
        shadowOf(Looper.getMainLooper()).idle();

        screen.recreate();
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(screen.get().getSupportFragmentManager().findFragmentByTag("BipaStateListDialogFragment") instanceof BipaStateListDialogFragment);
    }
}
