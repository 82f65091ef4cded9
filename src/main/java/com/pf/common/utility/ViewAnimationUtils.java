package com.pf.common.utility;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.view.View;
import android.view.animation.Animation;

/**
 * Small view animations shared by the screens: a fade-in that shows a view, a fly-to move, and
 * view-animation listener bases.
 */
public final class ViewAnimationUtils {
    private static final long FLY_DURATION_MS = 500L;

    private ViewAnimationUtils() {
    }

    /**
     * A view-animation listener whose methods do nothing; override the ones needed.
     */
    public static class AnimationListenerAdapter implements Animation.AnimationListener {
        @Override
        public void onAnimationStart(Animation animation) {
        }

        @Override
        public void onAnimationEnd(Animation animation) {
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }
    }

    /**
     * A view-animation listener that only acts when the animation ends.
     */
    public abstract static class AnimationEndListener extends AnimationListenerAdapter {
        @Override
        public abstract void onAnimationEnd(Animation animation);
    }

    /**
     * Makes view visible and fades it in from transparent over durationMillis; the caller starts it.
     */
    public static Animator createShowAnimator(final View view, long durationMillis) {
        ObjectAnimator animator = ObjectAnimator.ofFloat(view, View.ALPHA, 0f, 1f);
        animator.setDuration(durationMillis);
        animator.addListener(new android.animation.AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                view.setVisibility(View.VISIBLE);
            }
        });
        return animator;
    }

    /**
     * Moves view (placed in window coordinates) from (fromX, fromY) to (toX, toY), passing through
     * the height topY on the way and shrinking as it goes; starts at once.
     */
    public static void flyTo(View view, float topY, float toX, float toY, float fromX, float fromY,
                             Animator.AnimatorListener listener) {
        AnimatorSet set = new AnimatorSet();
        set.playTogether(
                ObjectAnimator.ofFloat(view, View.X, fromX, toX),
                ObjectAnimator.ofFloat(view, View.Y, fromY, Math.min(topY, Math.min(fromY, toY)), toY),
                ObjectAnimator.ofFloat(view, View.SCALE_X, 1f, 0.2f),
                ObjectAnimator.ofFloat(view, View.SCALE_Y, 1f, 0.2f));
        set.setDuration(FLY_DURATION_MS);
        if (listener != null) {
            set.addListener(listener);
        }
        set.start();
    }
}
