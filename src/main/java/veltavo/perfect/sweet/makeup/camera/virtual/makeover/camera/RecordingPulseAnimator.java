/*
 * Runs two animations while recording: the recording indicator blinks its alpha and the record
 * button pulses in size. onStart cancels any earlier animators and starts fresh ones. onStop
 * cancels both on the activity's UI thread and clears the fields. The pulse keeps repeating
 * because PulseAnimatorListener restarts the set through getAnimatorSet each time it ends on its
 * own.
 */
package veltavo.perfect.sweet.makeup.camera.virtual.makeover.camera;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.view.View;
import android.view.animation.LinearInterpolator;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.video.RecordingCtrl;

public class RecordingPulseAnimator implements RecordingCtrl.RecordingListener {
    public final CameraCtrl.PulseHost host;
    public ObjectAnimator pulseAnimator;
    public AnimatorSet animatorSet;

    public RecordingPulseAnimator(CameraCtrl.PulseHost host) {
        this.host = host;
    }

    /**
     * The null checks let this run when nothing was started or when it runs twice; clearing the
     * fields makes getAnimatorSet return null afterwards.
     */
    private void cancelAnimators() {
        if (pulseAnimator != null) {
            pulseAnimator.cancel();
            pulseAnimator = null;
        }
        if (animatorSet != null) {
            animatorSet.cancel();
            animatorSet = null;
        }
    }

    // Grows and then shrinks the record button; the listener restarts the set until it is cancelled.
    public final AnimatorSet buildAnimatorSet() {
        // Each phase lasts 1000 ms and scales X and Y together, so the button keeps its shape; one
        // full grow-then-shrink cycle takes 2000 ms.
        AnimatorSet grow = new AnimatorSet();
        grow.setDuration(1000L);
        grow.playTogether(growAnimator(CameraCtrl.PulseHost.getRecordButton(host), "scaleX"), growAnimator(CameraCtrl.PulseHost.getRecordButton(host), "scaleY"));
        AnimatorSet shrink = new AnimatorSet();
        shrink.setDuration(1000L);
        shrink.playTogether(shrinkAnimator(CameraCtrl.PulseHost.getRecordButton(host), "scaleX"), shrinkAnimator(CameraCtrl.PulseHost.getRecordButton(host), "scaleY"));
        // The new set is stored in the field as well as returned, so the listener restarts this
        // same object.
        animatorSet = new AnimatorSet();
        animatorSet.setInterpolator(new LinearInterpolator());
        animatorSet.play(grow).before(shrink);
        animatorSet.addListener(new PulseAnimatorListener(this));
        return animatorSet;
    }

    @Override
    public void onStart() {
        if (pulseAnimator != null) {
            pulseAnimator.cancel();
            pulseAnimator = null;
        }
        // Keyframes 1, 0, 1 over 2000 ms mean fully hidden at 1000 ms and back to full at 2000 ms.
        pulseAnimator = ObjectAnimator.ofFloat(CameraCtrl.PulseHost.getRecordingIndicator(host), "alpha", new float[]{1.0f, 0.0f, 1.0f});
        // Alpha fades 1 to 0 to 1 endlessly.
        pulseAnimator.setDuration(2000L).setRepeatCount(ValueAnimator.INFINITE);
        // Because each cycle starts and ends at alpha 1, restarting causes no visible jump.
        pulseAnimator.setRepeatMode(ValueAnimator.RESTART);
        pulseAnimator.start();
        // The old set is cancelled first, so its listener sees the cancel and does not restart it
        // alongside the new one.
        if (animatorSet != null) {
            animatorSet.cancel();
            animatorSet = null;
        }
        animatorSet = buildAnimatorSet();
        animatorSet.start();
    }

    public static AnimatorSet getAnimatorSet(RecordingPulseAnimator animator) {
        return animator.animatorSet;
    }

    @Override
    public void onStop() {
        // Cancellation is posted through runOnUiThread rather than run inline.
        host.cameraCtrl.activity.runOnUiThread(() -> cancelAnimators());
    }

    /**
     * Scale dips to 93% and returns to 1.0, so the next cycle starts without a jump.
     */
    public final Animator shrinkAnimator(View view, String propName) {
        return ObjectAnimator.ofFloat(view, propName, new float[]{1.0f, 0.93f, 1.0f});
    }

    /**
     * Scale peaks at 108% and ends at 1.0, where shrink begins.
     */
    public final Animator growAnimator(View view, String propName) {
        return ObjectAnimator.ofFloat(view, propName, new float[]{1.0f, 1.08f, 1.0f});
    }
}
