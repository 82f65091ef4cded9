package com.pf.common.utility;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

/**
 * Small view animations shared by the screens: a fade-in that shows a view, a fly-to move, fades,
 * slides and a bounce, and view-animation listener bases.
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
     * the height topY on the way, and starts at once. The move takes FLY_DURATION_MS for a distance
     * of referenceDistance pixels, proportionally longer or shorter for other distances (200 to
     * 800 ms); with shrink the view also shrinks to a fifth of its size on the way.
     */
    public static void flyTo(View view, float topY, float toX, float toY, float fromX, float fromY,
                             Animator.AnimatorListener listener, float referenceDistance, boolean shrink) {
        AnimatorSet set = new AnimatorSet();
        AnimatorSet.Builder builder = set.play(ObjectAnimator.ofFloat(view, View.X, fromX, toX));
        builder.with(ObjectAnimator.ofFloat(view, View.Y, fromY, Math.min(topY, Math.min(fromY, toY)), toY));
        if (shrink) {
            builder.with(ObjectAnimator.ofFloat(view, View.SCALE_X, 1f, 0.2f));
            builder.with(ObjectAnimator.ofFloat(view, View.SCALE_Y, 1f, 0.2f));
        }
        final double distance = Math.hypot(toX - fromX, toY - fromY);
        final long duration = referenceDistance > 0
                ? Math.round(FLY_DURATION_MS * distance / referenceDistance) : FLY_DURATION_MS;
        set.setDuration(Math.max(200L, Math.min(800L, duration)));
        if (listener != null) {
            set.addListener(listener);
        }
        set.start();
    }

    /** Where a slide comes from or goes to; FROM_PARENT ones travel the parent's width. */
    public enum SlideDirection {LEFT_IN, LEFT_IN_FROM_PARENT, UP_OUT, RIGHT_IN_LEFT_OUT_FROM_PARENT}

    public static Animation createFadeInAnimation(long durationMillis) {
        Animation animation = new AlphaAnimation(0f, 1f);
        animation.setDuration(durationMillis);
        return animation;
    }

    public static Animation createFadeOutAnimation(long durationMillis) {
        Animation animation = new AlphaAnimation(1f, 0f);
        animation.setDuration(durationMillis);
        return animation;
    }

    public static Animation createSlideAnimation(SlideDirection direction, long durationMillis) {
        final Animation animation;
        switch (direction) {
            case LEFT_IN:
                animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, -1f, Animation.RELATIVE_TO_SELF, 0f,
                        Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f);
                break;
            case LEFT_IN_FROM_PARENT:
                animation = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, -1f, Animation.RELATIVE_TO_SELF, 0f,
                        Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f);
                break;
            case UP_OUT:
                animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f,
                        Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, -1f);
                break;
            case RIGHT_IN_LEFT_OUT_FROM_PARENT:
            default:
                animation = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 1f, Animation.RELATIVE_TO_PARENT, -1f,
                        Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f);
                break;
        }
        animation.setDuration(durationMillis);
        return animation;
    }

    /** Scales the view through the given values (a bounce such as 1.3, 1.5, 1) on each axis. */
    public static Animator createBounceAnimator(View view, long durationMillis, float[] scalesX, float[] scalesY) {
        AnimatorSet set = new AnimatorSet();
        set.playTogether(ObjectAnimator.ofFloat(view, View.SCALE_X, scalesX), ObjectAnimator.ofFloat(view, View.SCALE_Y, scalesY));
        set.setDuration(durationMillis);
        return set;
    }
}
