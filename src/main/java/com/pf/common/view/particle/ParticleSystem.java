/*
 * Runs particle animations on a compute thread behind a Handler and lets a view draw them from
 * another thread. addParticle posts a ParticleAnimator to the handler, and after the delay that
 * animator sizes its particle, starts its ValueAnimator and joins the shared animators list. Each
 * animation frame updates the particle and queues at most one invalidateRunnable, which calls the
 * UpdateListener. setSize and cancel reach the compute thread as messages to ComputeHandler, and a
 * particle leaves the list when its animation ends.
 */
package com.pf.common.view.particle;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;

import com.pf.common.utility.Log;

import ui.animation.AnimationTarget;
import checks.Preconditions2;

import java.util.Collection;
import java.util.concurrent.CopyOnWriteArrayList;

public final class ParticleSystem {

    private static final String TAG = "ParticleSystem";
    /**
     * The copy-on-write list lets draw iterate on the drawing thread while the compute thread adds
     * or removes animators, since each loop walks a snapshot.
     */
    public final Collection<ParticleAnimator> animators = new CopyOnWriteArrayList<>();
    public final Handler handler;
    public int width;
    public int height;
    /**
     * This flag is set in onAnimationUpdate and cleared in invalidateRunnable, both on the
     * handler's thread, so at most one invalidation waits in the queue.
     */
    public boolean postPending;
    public UpdateListener updateListener;
    public final Runnable invalidateRunnable = new Runnable() {
        @Override
        public void run() {
            postPending = false;
            if (updateListener != null) {
                updateListener.onUpdate(ParticleSystem.this);
            }
        }
    };

    /**
     * Systems built this way share the single background thread from ThreadHolder.
     */
    public ParticleSystem() {
        this(defaultLooper());
    }

    public ParticleSystem(@NonNull Looper looper) {
        Preconditions2.checkNotNull(looper, "computeLooper == null");
        // The main looper is accepted, but every particle would then be computed on the UI thread.
        if (looper == Looper.getMainLooper()) {
            Log.warn(TAG, "Computing inside main thread may result in bad performance.");
        }

        handler = new ComputeHandler(looper);
    }

    public static Looper defaultLooper() {
        return ThreadHolder.getThread().getLooper();
    }

    public void draw(Canvas canvas, @Nullable Paint paint) {

        for (ParticleAnimator particleAnimator : animators) {
            particleAnimator.particle.draw(canvas, paint);
        }
    }

    /**
     * The fields change at once so that animators created or started later read the new size,
     * while the message goes to the front of the queue so running particles are resized before
     * other pending work. Calling setSize(100, 200) twice sends only one message.
     */
    public void setSize(int width, int height) {
        if (this.width != width || this.height != height) {
            this.width = width;
            this.height = height;
            handler.sendMessageAtFrontOfQueue(handler.obtainMessage(ComputeHandler.UPDATE_SIZE, width, height));
        }
    }


    /**
     * The ParticleAnimator is built, and its animator checked, on the caller's thread, but it is
     * started and added to animators only when the handler runs it after delay milliseconds.
     */
    public void addParticle(AnimationTarget particle, long delay) {
        handler.postDelayed(new ParticleAnimator(particle), delay);
    }

    public void cancel() {
        handler.sendEmptyMessage(ComputeHandler.CANCEL);
    }

    public void setUpdateListener(UpdateListener updateListener) {
        this.updateListener = updateListener;
    }

    /**
     * The thread is created and started once, when this class is first used.
     */
    public static class ThreadHolder {
        public static final HandlerThread thread;

        static {
            thread = new HandlerThread(TAG);
            thread.start();
        }

        public static HandlerThread getThread() {
            return thread;
        }
    }

    public interface UpdateListener {
        @WorkerThread
        void onUpdate(ParticleSystem particleSystem);

        final class ViewInvalidator {
            /**
             * postInvalidate is used because onUpdate is called on the worker thread.
             */
            public static UpdateListener forView(final View v) {
                return new UpdateListener() {
                    @Override
                    public void onUpdate(ParticleSystem particleSystem) {
                        v.postInvalidate();
                    }
                };
            }
        }
    }

    @SuppressLint("HandlerLeak")
    public class ComputeHandler extends Handler {

        private static final int CANCEL = 1;
        private static final int END = 2;
        private static final int UPDATE_SIZE = 3;

        public ComputeHandler(Looper computeLooper) {
            super(computeLooper);
        }

        /**
         * Removing every callback and message also drops addParticle runnables that have not
         * started yet, as well as a queued invalidateRunnable.
         */
        public final void reset() {
            animators.clear();
            handler.removeCallbacksAndMessages(null);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Cancelling an animator also ends it, which removes it from the list, and reset
                // then clears whatever remains.
                case CANCEL: {
                    for (ParticleAnimator particleAnimator : animators) {
                        particleAnimator.animator.cancel();
                    }

                    reset();
                }
                break;
                case END: {
                    for (ParticleAnimator particleAnimator : animators) {
                        particleAnimator.animator.end();
                    }

                    reset();

                }
                break;
                // The new size arrives in arg1 and arg2 of the message.
                case UPDATE_SIZE: {
                    int width = msg.arg1;
                    int height = msg.arg2;
                    for (ParticleAnimator particleAnimator : animators) {
                        particleAnimator.particle.setSize(width, height);
                    }
                }
                break;
            }
        }
    }


    /**
     * Binds one particle to its animator, serving as the Runnable posted by addParticle and as the
     * listener for that animator.
     */
    public class ParticleAnimator extends AnimatorListenerAdapter implements ValueAnimator.AnimatorUpdateListener, Runnable {

        public final AnimationTarget particle;
        public final ValueAnimator animator;

        public ParticleAnimator(AnimationTarget particle) {
            ValueAnimator animator = Preconditions2.requireNotNull(Preconditions2.checkNotNull(particle, "particle == null").getAnimator());
            if (animator.isStarted()) {
                throw new IllegalArgumentException("valueAnimator is started already.");
            }
            this.animator = animator;
            this.particle = particle;
            // The particle is sized now and again in run, because the size may change during the
            // delay.
            particle.setSize(width, height);
            this.animator.addListener(this);
            this.animator.addUpdateListener(this);
        }

        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            particle.onAnimationUpdate(animation);
            // Only one invalidation is queued until it has run.
            if (!postPending) {
                handler.post(invalidateRunnable);
                postPending = true;
            }
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            // Once removed, the particle is no longer drawn, and onReset lets it prepare for
            // reuse.
            animators.remove(this);
            particle.onReset();
        }

        @Override
        public void run() {
            particle.setSize(width, height);
            // The animator starts before the particle joins the list, so draw sees only started
            // particles.
            animator.start();
            animators.add(this);
        }
    }
}
