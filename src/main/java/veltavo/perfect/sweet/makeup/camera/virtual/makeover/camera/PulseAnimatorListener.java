/*
 * Keeps the record-button pulse looping: when the owner's animator set ends on its own, the
 * owner's current set is started again, while a cancel sets a flag that stops the next end from
 * restarting it.
 */
package veltavo.perfect.sweet.makeup.camera.virtual.makeover.camera;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

public class PulseAnimatorListener extends AnimatorListenerAdapter {
    public final RecordingPulseAnimator owner;
    public boolean cancelled;

    public PulseAnimatorListener(RecordingPulseAnimator owner) {
        this.owner = owner;
    }

    @Override
    public void onAnimationStart(Animator animation) {
        super.onAnimationStart(animation);
        // Cleared on every start, so a cancel from an earlier run does not block later loops.
        this.cancelled = false;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        super.onAnimationEnd(animation);
        // Android calls onAnimationEnd right after onAnimationCancel, so this flag is what keeps a
        // cancelled set from restarting itself.
        if (!this.cancelled) {
            RecordingPulseAnimator.getAnimatorSet(owner).start();
        }
    }

    @Override
    public void onAnimationCancel(Animator animation) {
        super.onAnimationCancel(animation);
        this.cancelled = true;
    }
}
