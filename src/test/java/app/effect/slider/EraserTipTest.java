/*
 * Places a 100×80 face-detect button 300 px from the left and a 150-wide tip in a frame, lets
 * EraserFragment wire them up, lays out the content and checks the tip's x against the button's
 * window position.
 */
package app.effect.slider;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.R;

/** The eraser panel's auto-detect tip: once laid out, it sits under the face-detect button, its right edge a little left of the button's. */
@RunWith(RobolectricTestRunner.class)
public class EraserTipTest {

    @Test
    public void theTipLinesUpWithTheFaceDetectButton() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout root = new FrameLayout(activity);
        View button = new View(activity);
        button.setId(R.id.FaceDetectBtn);
        FrameLayout.LayoutParams at = new FrameLayout.LayoutParams(100, 80);
        at.leftMargin = 300;
        root.addView(button, at);
        TextView tip = new TextView(activity);
        tip.setId(R.id.bubbleTip);
        root.addView(tip, new FrameLayout.LayoutParams(150, 40));
        // The wiring runs before root is in the window, and the tip is only measured after
        // setContentView and a looper idle let layout run.
        new EraserFragment().initFaceDetectViews(root);

        activity.setContentView(root);
        shadowOf(Looper.getMainLooper()).idle();

        int[] location = new int[2];
        button.getLocationInWindow(location);
        int offset = activity.getResources().getDimensionPixelSize(R.dimen.t16dp);
        // The expected x puts the tip's right edge t16dp left of the button's right edge: button x
        // + 100 − t16dp − 150. The button x comes from getLocationInWindow, which includes the
        // content area's offset, so the 300 margin alone would not match.
        assertEquals(location[0] + 100 - offset - 150, tip.getX(), 0f);
    }
}
