/*
 * Moves a chart's viewport from a start rectangle to a target one over 300 ms by interpolating
 * each edge linearly. animate loads both rectangles into this object's own Viewport fields and
 * starts the ValueAnimator. Each frame, onAnimationUpdate writes the blended rectangle into one
 * reused currentViewport and hands it to the chart. At the end, the chart receives the target
 * rectangle itself before the listener's onEnd runs.
 */
package app.animation3;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;

import lecho.lib.hellocharts.model.Viewport;

import chart.ChartView;

/**
 * Controls chart's viewport animation.
 */
@SuppressLint("NewApi")
public class ViewportAnimatorImpl implements ViewportAnimator, ValueAnimator.AnimatorListener, ValueAnimator.AnimatorUpdateListener {
    public final ChartView callback;
    public Viewport startViewport = new Viewport();
    public Viewport targetViewport = new Viewport();
    /**
     * A single instance is reused for every frame, so the chart receives the same object each time
     * with new edge values.
     */
    public Viewport currentViewport = new Viewport();
    public AnimationListener listener = new NoOpAnimationListener();
    public ValueAnimator animator;

    public ViewportAnimatorImpl(ChartView callback) {
        this.callback = callback;

        this.animator = ValueAnimator.ofFloat(0.0F, 1.0F);
        animator.addListener(this);
        animator.addUpdateListener(this);
        animator.setDuration(300L);
    }

    public void setListener(AnimationListener newListener) {
        if (newListener == null) {
            this.listener = new NoOpAnimationListener();
        } else {
            this.listener = newListener;
        }
    }

    public void animate(Viewport start, Viewport target) {
        this.startViewport.set(start);
        this.targetViewport.set(target);
        animator.setDuration(300L);
        animator.start();
    }

    public void onAnimationStart(Animator animation) {
        listener.onStart();
    }

    public void onAnimationEnd(Animator animation) {
        // Uses targetViewport rather than the last interpolated frame, so the chart lands exactly
        // on the requested rectangle.
        callback.setCurrentViewport(this.targetViewport);
        listener.onEnd();
    }

    public void onAnimationCancel(Animator animation) {
    }

    public void onAnimationRepeat(Animator animation) {
    }

    public void onAnimationUpdate(ValueAnimator animation) {
        float scale = animation.getAnimatedFraction();
        // Each edge is start + (target - start) * fraction; for example, left going from 0 to 10
        // at fraction 0.3 gives 3.
        this.currentViewport.set(this.startViewport.left + (this.targetViewport.left - this.startViewport.left) * scale, this.startViewport.top + (this.targetViewport.top - this.startViewport.top) * scale, this.startViewport.right + (this.targetViewport.right - this.startViewport.right) * scale, this.startViewport.bottom + (this.targetViewport.bottom - this.startViewport.bottom) * scale);
        this.callback.setCurrentViewport(this.currentViewport);
    }

    @Override
    public void cancel() {
        animator.cancel();
    }
}
