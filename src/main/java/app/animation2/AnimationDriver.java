/*
 * Tracks a one-shot AnimationDrawable by installing itself as the drawable's callback, while
 * passing every invalidate and schedule request on to the callback it replaced. start() checks the
 * drawable, re-hooks, starts the animation and arms a listener. Each invalidation checks for the
 * last frame. The first time it is reached, onFinished is posted to the main thread after that
 * frame's duration and the listener is dropped, so it fires once per start.
 */
package app.animation2;

import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;

public class AnimationDriver implements Drawable.Callback {
    private final AnimationDrawable drawable;
    private FinishListener listener;
    /**
     * The callback that was set before this driver. Forwarding to it keeps the host redrawing and
     * running the frame timers; with none, requests are simply dropped.
     */
    private Drawable.Callback previousCallback;
    /**
     * Set from the frame shown right after start(). While it is true, staying on the last frame
     * posts nothing, and showing any other frame clears it.
     */
    private boolean lastFrameReached;

    public AnimationDriver(AnimationDrawable drawable) {
        this.drawable = drawable;

        previousCallback = drawable.getCallback();
        drawable.setCallback(this);
    }

    public void start(FinishListener finishListener) {
        if (!this.drawable.isOneShot()) {
            throw new IllegalStateException("The AnimationDrawable is not single shot.");
        }

        if (this.drawable.isRunning()) {
            throw new IllegalStateException("The AnimationDrawable has been started.");
        }

        // Done before drawable.start() so the invalidations that start() triggers already reach
        // this driver.
        hookCallback();

        this.drawable.start();
        this.listener = finishListener;
        this.lastFrameReached = isOnLastFrame();
    }

    public final void hookCallback() {
        Drawable.Callback callback = this.drawable.getCallback();
        if (callback == this) {
            return;
        }
        if (callback instanceof AnimationDriver) {
            throw new IllegalStateException("You cannot hook multiple AnimationDrawableCallback.Driver to same AnimationDrawable.");
        }

        previousCallback = callback;
        this.drawable.setCallback(this);
    }

    @Override
    public void invalidateDrawable(Drawable who) {
        if (previousCallback != null) {
            previousCallback.invalidateDrawable(who);
        }

        if (isOnLastFrame()) {
            // Notify once, after the last frame has been shown for its duration.
            if (!lastFrameReached && listener != null) {
                // Example: with a 120 ms last frame, onFinished runs about 120 ms after the
                // invalidate that showed it. The runnable keeps its own copy of the listener
                // because the field is nulled right after posting.
                mainHandler.postDelayed(new Runnable() {
                    private final FinishListener finishListener = listener;

                    @Override
                    public void run() {
                        finishListener.onFinished(drawable);
                    }
                }, drawable.getDuration(drawable.getNumberOfFrames() - 1));
                listener = null;
            }
        } else {
            lastFrameReached = false;
        }
    }

    @Override
    public void scheduleDrawable(Drawable who, Runnable what, long when) {
        if (previousCallback != null) {
            previousCallback.scheduleDrawable(who, what, when);
        }
    }

    @Override
    public void unscheduleDrawable(Drawable who, Runnable what) {
        if (previousCallback != null) {
            previousCallback.unscheduleDrawable(who, what);
        }
    }

    public final boolean isOnLastFrame() {
        // This is an identity check, so a Drawable object reused for an earlier frame also counts
        // as the last frame.
        return drawable.getCurrent() == drawable.getFrame(drawable.getNumberOfFrames() - 1);
    }

    public interface FinishListener {
        void onFinished(AnimationDrawable drawable);
    }

    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

}
