/*
 * Builds and starts view animations: legacy Animation objects for fades, slides and resource
 * animations, and Animator sets for a bounce and a wobble. Most are passed through
 * AnimationDisabler before being started or returned. centerPivot keeps a view's pivot at its
 * center by reapplying it on every global layout, then returns a wobble sequence that rotates
 * around that pivot. The static pivotListeners map keeps at most one such listener per view, so
 * repeated centerPivot calls replace the earlier listener instead of stacking. Returned Animators
 * are not started here.
 */
package veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;

import androidx.annotation.AnimRes;

import java.lang.ref.WeakReference;
import java.util.Map;
import java.util.WeakHashMap;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.Globals;

import app.ui.AnimationDisabler;

/**
 * Handle View Animation.
 */
public final class ViewAnimationUtils {

    /**
     * Keys are weak, so an entry goes away once its view is collected; each value is kept alive
     * only by its registration on the view's tree observer.
     */
    private static final Map<View, WeakReference<ViewTreeObserver.OnGlobalLayoutListener>> pivotListeners = new WeakHashMap<>();

    /**
     * A null target is ignored; clearAnimation cancels whatever is running so the loaded animation
     * replaces it.
     */
    public static void playAnimation(View target, @AnimRes int animationResId) {
        if (target != null) {
            target.clearAnimation();
            target.startAnimation(AnimationDisabler.disableAnimation(AnimationUtils.loadAnimation(Globals.getContext(), animationResId)));
        }
    }

    /**
     * The view is made visible first and then faded from alpha 0 to 1.
     */
    public static void fadeIn(View target, long durationMillis) {
        target.setVisibility(View.VISIBLE);
        target.clearAnimation();
        target.startAnimation(createFadeInAnimation(durationMillis));
    }

    public static void fadeOut(View target, long durationMillis) {
        // The view is hidden as the fade starts, so it stays hidden once the 1-to-0 fade has
        // played.
        target.setVisibility(View.INVISIBLE);
        target.clearAnimation();
        target.startAnimation(createFadeOutAnimation(durationMillis));
    }

    /**
     * Alpha goes 0 to 1 while scaleX and scaleY both go 1.3, 1.5, 1.0; builder.with runs all three
     * together over durationMillis.
     */
    public static Animator createBounceAnimator(final View target, final long durationMillis) {
        final ObjectAnimator alphaAnimator = ObjectAnimator.ofFloat(target, "alpha", alphaValues);
        final AnimatorSet bounceAnimatorSet = new AnimatorSet().setDuration(durationMillis);
        final AnimatorSet.Builder builder = bounceAnimatorSet.play(alphaAnimator);

        addScaleAnimators(builder, target, bounceScales);

        final Animator animator = bounceAnimatorSet;
        return AnimationDisabler.disableAnimatorInterpolation(animator);
    }

    /**
     * Empty callbacks, so a subclass overrides only the events it needs.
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

    public static Animation createFadeInAnimation(long durationMillis) {
        Animation fadeInAnimation = new AlphaAnimation(0.f, 1.f);
        fadeInAnimation.setDuration(durationMillis);
        return AnimationDisabler.disableAnimation(fadeInAnimation);
    }

    public static Animation createFadeOutAnimation(long durationMillis) {
        Animation fadeOutAnimation = new AlphaAnimation(1.f, 0.f);
        fadeOutAnimation.setDuration(durationMillis);
        return AnimationDisabler.disableAnimation(fadeOutAnimation);
    }

    public static Animation createSlideAnimation(SlideDirection slideDirection) {
        return SlideDirection.applySlide(slideDirection);
    }

    /**
     * Pivot is half of the current size, for example a 200x80 view pivots at (100, 40); a view not
     * laid out yet gets (0, 0) until the next layout pass corrects it.
     */
    public static Animator centerPivot(View view) {
        ViewTreeObserver.OnGlobalLayoutListener pivotCenterAction = new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                final float pivotFactor = 0.5f;
                final float pivotx = view.getWidth() * pivotFactor;
                final float pivoty = view.getHeight() * pivotFactor;
                view.setPivotX(pivotx);
                view.setPivotY(pivoty);
            }
        };

        // Applied now so the pivot fits the present size before the listener fires on later
        // layouts.
        pivotCenterAction.onGlobalLayout();
        WeakReference<ViewTreeObserver.OnGlobalLayoutListener> previousRef = pivotListeners.get(view);
        ViewTreeObserver.OnGlobalLayoutListener previous = previousRef == null ? null : previousRef.get();
        // Removing the previous listener stops them piling up on the observer when centerPivot is
        // called again for the same view.
        if (previous != null) {
            view.getViewTreeObserver().removeOnGlobalLayoutListener(previous);
        }
        view.getViewTreeObserver().addOnGlobalLayoutListener(pivotCenterAction);
        pivotListeners.put(view, new WeakReference<>(pivotCenterAction));
        return WobbleAnimator.createWobble(new WobbleAnimator(view));
    }

    public static Animation defaultFadeIn() {
        return createFadeInAnimation(200);
    }

    public static Animation defaultFadeOut() {
        return createFadeOutAnimation(200);
    }

    /**
     * The same values drive X and Y; with a single value, ObjectAnimator starts from the
     * property's current value and animates to it.
     */
    public static void addScaleAnimators(final AnimatorSet.Builder builder, final View target, final float... scales) {

        final ObjectAnimator scaleXAnimator = ObjectAnimator.ofFloat(target, "scaleX", scales);
        final ObjectAnimator scaleYAnimator = ObjectAnimator.ofFloat(target, "scaleY", scales);
        builder.with(scaleXAnimator).with(scaleYAnimator);
    }

    public static final float[] bounceScales = new float[]{1.3f, 1.5f, 1.f};
    public static final float[] alphaValues = new float[]{0.f, 1.f};

    public static class WobbleAnimator {
        public final View view;

        public static Animator createWobble(WobbleAnimator wobbleAnimator) {
            return wobbleAnimator.buildWobble();
        }

        public WobbleAnimator(View view) {
            this.view = view;
        }

        /**
         * Eight rotation steps swing -9, 0, 9, 0, -9, 0, 9, 0 degrees while scale goes to 1.1, and
         * the last step returns scale to 1.0. A 3400 ms step then settles alpha and scale at 1,
         * giving 900 + 3400 = 4300 ms in all. The set's linear interpolator is applied to each
         * child step.
         */
        public final Animator buildWobble() {
            final AnimatorSet wobbleAnimatorSet = new AnimatorSet();
            wobbleAnimatorSet.playSequentially(
                    createRotateAnimator(150, -9f, 1.1f),
                    createRotateAnimator(100, 0f, 1.1f),
                    createRotateAnimator(100, 9f, 1.1f),
                    createRotateAnimator(100, 0f, 1.1f),
                    createRotateAnimator(100, -9f, 1.1f),
                    createRotateAnimator(100, 0f, 1.1f),
                    createRotateAnimator(100, 9f, 1.1f),
                    createRotateAnimator(150, 0f, 1.0f),
                    createAlphaAnimator(3400));
            wobbleAnimatorSet.setInterpolator(new LinearInterpolator());
            return wobbleAnimatorSet;
        }

        /**
         * Each step gives only end values, so it starts from wherever the previous step left the
         * view.
         */
        public final Animator createAlphaAnimator(final long durationMillis) {
            final AnimatorSet set = new AnimatorSet();
            final AnimatorSet.Builder builder = set.play(ObjectAnimator.ofFloat(view, "alpha", 1.0f));
            addScaleAnimators(builder, view, 1.0f);
            return set.setDuration(durationMillis);
        }

        public final Animator createRotateAnimator(final long durationMillis, float rotateValue, float scale) {
            final AnimatorSet set = new AnimatorSet();
            final AnimatorSet.Builder builder = set.play(ObjectAnimator.ofFloat(view, "rotation", rotateValue));
            addScaleAnimators(builder, view, scale);
            return set.setDuration(durationMillis);
        }
    }


    /**
     * Offsets are fractions of the view's own size, and positive y is down: UP_IN rises from one
     * height below, DOWN_IN drops from one height above, UP_OUT leaves one height upward and
     * DOWN_OUT one height downward.
     */
    public enum SlideDirection {
        UP_IN {
            @Override
            public Animation createAnimation() {
                return new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
                        Animation.RELATIVE_TO_SELF, +1.0f, Animation.RELATIVE_TO_SELF, 0.0f);
            }
        },
        DOWN_IN {
            @Override
            public Animation createAnimation() {
                return new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
                        Animation.RELATIVE_TO_SELF, -1.0f, Animation.RELATIVE_TO_SELF, 0.0f);
            }
        },
        UP_OUT {
            @Override
            public Animation createAnimation() {
                return new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
                        Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, -1.0f);
            }
        },
        DOWN_OUT {
            @Override
            public Animation createAnimation() {
                return new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
                        Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, +1.0f);
            }
        };

        public abstract Animation createAnimation();

        /**
         * Every slide gets a fixed 300 ms duration before AnimationDisabler is applied.
         */
        public static Animation applySlide(SlideDirection direction) {
            Animation animation = direction.createAnimation();
            animation.setDuration(300L);
            return AnimationDisabler.disableAnimation(animation);
        }
    }
}
