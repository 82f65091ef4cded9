/*
 * Anchors VideoControllerView to an empty FrameLayout in a bare Robolectric activity, fades it in
 * and out by advancing the paused main looper, then calls show(false) and reads its state at once.
 * The test expects full visibility and an alpha of 1 with no looper time passing.
 */
package app.videocontrol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.FrameLayout;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The replay's player controls: after they fade away, showing them again shows them whole. */
@RunWith(RobolectricTestRunner.class)
public class VideoControllerViewTest {

    @Test
    public void controlsShownAgainWithoutTheFadeAreOpaque() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout player = new FrameLayout(activity);
        activity.setContentView(player);
        VideoControllerView controls = new VideoControllerView(activity);
        controls.setAnchorView(player);
        controls.show(true);
        // 300 ms of simulated main-looper time lets the posted show work finish before hide
        // starts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        controls.hide(true);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertFalse(controls.isControllerVisible());

        // No looper time passes between here and the checks, so visibility and alpha must already
        // be set when show(false) returns; an alpha left over from the fade would fail the last
        // assertion.
        controls.show(false);
        assertTrue(controls.isControllerVisible());
        assertEquals(1f, controls.getAlpha(), 0f);
    }
}
