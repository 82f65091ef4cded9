package veltavo.perfect.sweet.makeup.camera.virtual.makeover.activity;

import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;

import app.appinfo.PfCommons;

public class SecretTapListener implements View.OnTouchListener {
    public final AboutActivity activity;

    /**
     * A "tap pending" has been initialized, but the required number or taps has not yet been reached.
     */
    public boolean tapPending;

    /**
     * The taps received so far.
     */
    public int tapCount;

    /**
     * The number of taps required. Changes according to whether or not it is a debug build.
     */
    public int tapsRequired;

    public SecretTapListener(AboutActivity activity) {
        this.activity = activity;
        tapPending = false;
        tapCount = 0;

        // A debuggable build opens the test settings on one tap, other builds need five.
        tapsRequired = PfCommons.isDebuggable() ? 1 : 5;
    }

    /**
     * {@inheritDoc}
     *
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        boolean oneTapOccurred;

        // Only ACTION_DOWN counts as a tap, so a press with its moves and release adds one.
        oneTapOccurred = (event.getActionMasked() == MotionEvent.ACTION_DOWN);

        if (oneTapOccurred) {

            // Start the 'pending' reset timer
            if (!tapPending) {
                tapPending = true;
                tapCount = 0;

                // The first tap starts an 850 ms window. All required taps must land within it,
                // for example five taps in 850 ms in a release build.
                v.postDelayed(new ResetTapCountTask(this), 850);
            }

            tapCount++;
        }

        if (!oneTapOccurred || tapCount != tapsRequired) {
        }
        else {
            Intent localIntent1 = new Intent(activity.getApplicationContext(), TestSettingActivity.class);
            activity.startActivity(localIntent1);
        }

        // Every touch event is consumed, including the ones that do not count.
        return true;
    }
}
