package app.ui;

import android.animation.Animator;
import android.animation.TimeInterpolator;
import android.app.Activity;
import android.app.Dialog;
import android.view.animation.Animation;
import android.view.animation.Interpolator;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.R;

/**
 * Disables animations by request. This is accomplished primarily by providing helper methods for
 * not running specific animations.
 */
public final class AnimationDisabler {


    /**
     * volatile so a toggle from any thread is seen at once; every helper reads it per call rather
     * than caching it.
     */
    public static volatile boolean animationsDisabled = false;


    /**
     * Returns the no-animation resource if animations are disabled, otherwise the given resource.
     */
    public static int resolveAnimationRes(int animationRes) {
        return animationsDisabled ? R.anim.no_animation : animationRes;
    }

    /**
     * If animations are disabled, an {@link Animator} will be returned that returns 0 duration.
     */
    public static Animator disableAnimator(Animator animator) {
        return animationsDisabled ? new Animator() {
            @Override
            public long getStartDelay() {
                return 0;
            }

            // Setters ignore their input so the reported values stay 0.
            @Override
            public void setStartDelay(long startDelay) {}

            @Override
            public Animator setDuration(long duration) {
                return this;
            }

            @Override
            public long getDuration() {
                return 0;
            }

            @Override
            public void setInterpolator(TimeInterpolator value) {}

            @Override
            public boolean isRunning() {
                return false;
            }
        } : animator;
    }

    /**
     * Disables animation, setting it's duration to 0 and it's interpolation to full amplitude.
     * Careful as this makes an in-place modification on the {@link Animation}.
     */
    public static Animation disableAnimation(Animation animation) {
        if (animationsDisabled) {
            animation.setDuration(0);
            // A constant 1 jumps straight to the end state; with zero duration the first frame is
            // final.
            animation.setInterpolator(new Interpolator() {
                @Override
                public float getInterpolation(float input) {
                    return 1;
                }
            });
        }
        return animation;
    }

    /**
     * Sets an {@link Animator}'s duration to 0 and its interpolation to the end value.
     */
    public static Animator disableAnimatorInterpolation(Animator animator) {
        if (animationsDisabled) {
            // Force the animation to immediately "finish" by skipping all interpolation
            animator.setDuration(0);
            // Interpolator extends TimeInterpolator, so the same constant-1 curve is accepted
            // here.
            animator.setInterpolator(new Interpolator() {
                @Override
                public float getInterpolation(float input) {
                    return 1;
                }
            });
        }

        return animator;
    }

    /**
     * Sets an {@link Animator}'s duration to 0.
     */
    public static Animator zeroAnimatorDuration(Animator animator) {
        if (animationsDisabled) {
            // Interpolation is left unchanged; only the duration collapses.
            animator.setDuration(0);
        }

        return animator;
    }

    /**
     * This performs a non-conventional approach for disabling an {@link Activity}'s
     * animations. Careful.
     */
    public static void disableWindowAnimations(Activity activity) {
        // WARNING: Hacky way to disable activity animations.
        if (animationsDisabled) {
            // Writes through the object returned by getAttributes instead of calling
            // setAttributes.
            activity.getWindow().getAttributes().windowAnimations =
                    R.style.WindowNoAnimation;
        }
    }

    /**
     * This performs a non-conventional approach for disabling a {@link Dialog}'s
     * animations. Careful.
     */
    public static void disableDialogAnimations(Dialog dialog) {
        // WARNING: Hacky way to disable dialog animations.
        if (animationsDisabled && dialog.getWindow() != null) {
            // A dialog without a window is left unchanged.
            dialog.getWindow().getAttributes().windowAnimations =
                    R.style.WindowNoAnimation;
        }
    }

    public static boolean isAnimationsDisabled() {
        return animationsDisabled;
    }

    public static void setAnimationsDisabled(boolean disabled) {
        // Affects only later calls; objects already adjusted are not reverted.
        AnimationDisabler.animationsDisabled = disabled;
    }
}
