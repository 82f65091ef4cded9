/*
 * Robolectric tests of the My_New_Splashing screen: its two buttons and Lottie animation are in
 * place, back asks before closing, the app's package check finishes the screen without reaching
 * LauncherActivity, and Let's Start still reaches LauncherActivity when that check's exit is
 * trapped. Each step that may reach System.exit runs inside an ExitTrap. The main looper is driven
 * through idleMainLooper, which swallows the SecurityException that a trapped exit surfaces as.
 */
package veltavo.perfect.sweet.makeup.camera.virtual.makeover;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.Button;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.activity.LauncherActivity;

import com.airbnb.lottie.LottieCompositionFactory;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class SplashTest {

    @Test
    public void splashShowsAnimationAndButtons_backAsksBeforeClosing() {
        // Fails early if Robolectric did not build the manifest's Application class, Globals.
        assertTrue(RuntimeEnvironment.getApplication() instanceof Globals);
        My_New_Splashing splash = Robolectric.buildActivity(My_New_Splashing.class).create().start().resume().get();

        assertEquals("Let's Start", ((Button) splash.findViewById(1)).getText().toString());
        assertEquals("Get Pro Version", ((Button) splash.findViewById(18)).getText().toString());
        // loot must be attached to the view tree, not only created.
        assertNotNull(splash.loot.getParent());
        // Parses the splash animation synchronously; a missing or unreadable raw resource leaves
        // the value null.
        assertNotNull(LottieCompositionFactory.fromRawResSync(splash, R.raw.splash).getValue());

        splash.onBackPressed();
        // The back press is expected to show an AlertDialog; the shadow returns the most recent
        // one shown.
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals("Yes", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        // Pressing Yes may end in System.exit, so both the click and the looper run after it
        // happen inside the trap.
        try (ExitTrap trap = ExitTrap.install()) {
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            idleMainLooper();
        }
        assertTrue(splash.isFinishing());
    }

    /** The app's own package check (Meri_AddWali_Class_Loading.MK_Library) stays in force. */
    @Test
    public void packageCheckClosesTheAppOnceTheSplashIsShown() {
        // The controller is kept outside the trap so the activity can still be checked after the
        // trap is closed.
        ActivityController<My_New_Splashing> controller = Robolectric.buildActivity(My_New_Splashing.class);
        // The package check may exit during create, start or resume or in work they post, so the
        // lifecycle calls and the looper run both sit inside the trap.
        try (ExitTrap trap = ExitTrap.install()) {
            controller.create().start().resume();
            idleMainLooper();
            // The trap recorded an exit with status 0.
            assertEquals(Integer.valueOf(0), trap.status);
        }
        assertTrue(controller.get().isFinishing());
        // Drains every intent the splash started; none may name LauncherActivity, because the
        // check closes the app instead of moving on.
        for (Intent started; (started = shadowOf(controller.get()).getNextStartedActivity()) != null; ) {
            assertNotEquals(new ComponentName(controller.get(), LauncherActivity.class), started.getComponent());
        }
    }

    /** Behind the package check (its exit trapped): Let's Start fades out and opens LauncherActivity. */
    @Test
    public void letsStartOpensTheLauncher() {
        try (ExitTrap trap = ExitTrap.install()) {
            My_New_Splashing splash = Robolectric.buildActivity(My_New_Splashing.class).create().start().resume().get();
            splash.findViewById(1).performClick();
            // Ten runs of 500 ms advance 5 s of looper time, so delayed work such as the fade-out
            // and the launch it posts gets its turn.
            for (int i = 0; i < 10; i++) {
                idleMainLooper();
            }
            Intent started = shadowOf(splash).getNextStartedActivity();
            // Skips intents for other activities; started ends up null if LauncherActivity was
            // never started.
            while (started != null && !LauncherActivity.class.getName().equals(started.getComponent().getClassName())) {
                started = shadowOf(splash).getNextStartedActivity();
            }
            assertNotNull(started);
        }
    }

    /** Runs what is due on the main thread; the app's package check may exit there (trapped). */
    private static void idleMainLooper() {
        try {
            // idleFor advances the main looper's clock by 500 ms and runs every task that falls
            // due by then.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        } catch (SecurityException exitTrapped) {
            // System.exit, see ExitTrap
        }
    }
}
