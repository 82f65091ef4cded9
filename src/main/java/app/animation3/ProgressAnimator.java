/*
 * Drives a chart's zoom from 0 to 1 over a chosen duration and relays the start and end of that
 * run to a listener. One ValueAnimator is built in the constructor and reports every frame to
 * onAnimationUpdate, which passes the animated fraction to the chart's setZoom. When the run ends,
 * the chart is invalidated before the listener's onEnd runs.
 */
package app.animation3;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;

import chart.ChartView;

@SuppressLint("NewApi")
public class ProgressAnimator implements AnimationController, ValueAnimator.AnimatorListener, ValueAnimator.AnimatorUpdateListener {
    public final ChartView callback;
    public ValueAnimator animator;
    /**
     * setListener replaces a null argument with a no-op listener, so the callbacks below call it
     * without a null check.
     */
    public AnimationListener listener = new NoOpAnimationListener();

    public ProgressAnimator(ChartView callback) {
        this.callback = callback;
        animator = ValueAnimator.ofFloat(0f, 1f);
        animator.addListener(this);
        animator.addUpdateListener(this);
    }

    @Override
    public void setListener(AnimationListener newListener) {
        if (newListener == null) {
            listener = new NoOpAnimationListener();
        } else {
            listener = newListener;
        }
    }

    @Override
    public void start(long duration) {
        if (duration >= 0) {
            animator.setDuration(duration);
        } else {
            animator.setDuration(500);
        }

        animator.start();
    }

    @Override
    public void onAnimationStart(Animator animation) {
        listener.onStart();
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        callback.invalidate();
        listener.onEnd();
    }

    /**
     * Left empty because Android's ValueAnimator calls onAnimationEnd after a cancel, so the chart
     * is still invalidated and onEnd still fires.
     */
    @Override
    public void onAnimationCancel(Animator animation) {
    }

    @Override
    public void onAnimationRepeat(Animator animation) {
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        callback.setZoom(animation.getAnimatedFraction());
    }
}
