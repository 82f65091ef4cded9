package app.common;

import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;

/**
 * An animator listener with every callback empty, for the lifecycle events (start, end, cancel,
 * repeat) and for value updates, so a caller overrides only the ones it needs.
 */
public class AnimatorEventAdapter extends AnimatorListenerAdapter implements ValueAnimator.AnimatorUpdateListener {

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
    }
}
