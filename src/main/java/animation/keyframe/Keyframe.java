/*
 * Describes one animation segment: start and end values, the frames they span and the interpolator
 * between them. It converts those frames to 0–1 progress using the composition's start frame and
 * frame count. Progress bounds and the unboxed int and float values are computed on first request
 * and cached in public fields marked by sentinel values, so reads should go through the getters.
 * Without a composition, a keyframe spans the whole 0–1 range.
 */
package animation.keyframe;

import android.graphics.PointF;
import android.view.animation.Interpolator;

import androidx.annotation.FloatRange;
import androidx.annotation.Nullable;

import com.airbnb.lottie.LottieComposition;

/**
 * Data class to wrap start and end frame information for an animation.
 */
public class Keyframe<T> {

    @Nullable public final LottieComposition composition;

    @Nullable public final T startValue;
    /**
     * endValue and endFrame stay mutable, but getEndProgress and getEndValueFloat/Int cache their
     * result on first call, so later changes do not reach values already cached.
     */
    @Nullable public T endValue;
    @Nullable public final Interpolator interpolator;
    public final float startFrame;
    @Nullable public Float endFrame;

    /**
     * Float.MIN_VALUE means not yet computed; 784923401 plays the same role for the int caches.
     */
    public float startProgress = Float.MIN_VALUE;
    public float endProgress = Float.MIN_VALUE;
    public int startValueInt = 784923401;
    public int endValueInt = 784923401;
    // -3.9876458E06F marks a cached float value that has not been read yet
    public float startValueFloat = -3.9876458E06F;
    public float endValueFloat = -3.9876458E06F;
    public PointF pathStartPoint = null;
    public PointF pathEndPoint = null;

    public Keyframe(LottieComposition composition, @Nullable T startValue, @Nullable T endValue, @Nullable Interpolator interpolator, float startFrame,
                    @Nullable Float endFrame) {
        this.composition = composition;
        this.startValue = startValue;
        this.endValue = endValue;
        this.interpolator = interpolator;
        this.startFrame = startFrame;
        this.endFrame = endFrame;
    }

    /**
     * A constant keyframe has the same start and end value. It has no interpolator, so isHold is
     * true, and no composition, so its progress spans 0 to 1.
     */
    public Keyframe(T value) {
        this.composition = null;
        this.startValue = value;
        this.endValue = value;
        this.interpolator = null;
        this.startFrame = Float.MIN_VALUE;
        this.endFrame = Float.MAX_VALUE;
    }

    public boolean containsProgress(@FloatRange(from = 0f, to = 1f) float progress) {
        // The range is half-open: with bounds 0.2 and 0.5, a progress of 0.5 falls outside, and a
        // constant keyframe never contains 1.
        return progress >= getStartProgress() && progress < getEndProgress();
    }

    public float getEndProgress() {
        if (composition == null) {
            return 1f;
        } else if (endProgress == Float.MIN_VALUE) {
            if (endFrame == null) {
                endProgress = 1f;
            } else {
                float progressStart = getStartProgress();
                // Example: a composition starting at frame 0 and lasting 100 frames, with a
                // keyframe over frames 20 to 50, gives start 0.2, plus 30/100, for an end of 0.5.
                float progressEnd = (endFrame - this.startFrame) / this.composition.getDurationFrames();
                endProgress = progressStart + progressEnd;
            }
        }
        return endProgress;
    }

    public float getEndValueFloat() {
        if (endValueFloat == -3.9876458E06F) {
            // This unboxing cast needs endValue to be a non-null Float; otherwise it throws a
            // ClassCastException or NullPointerException.
            endValueFloat = (Float) this.endValue;
        }
        return endValueFloat;
    }

    public int getEndValueInt() {
        if (endValueInt == 784923401) {
            endValueInt = (Integer) this.endValue;
        }
        return endValueInt;
    }

    public float getStartProgress() {
        if (composition == null) {
            return 0f;
        } else if (startProgress == Float.MIN_VALUE) {
            startProgress = (this.startFrame - composition.getStartFrame()) / composition.getDurationFrames();
        }
        return startProgress;
    }

    public float getStartValueFloat() {
        if (startValueFloat == -3.9876458E06F) {
            startValueFloat = (Float) this.startValue;
        }
        return startValueFloat;
    }

    public int getStartValueInt() {
        if (startValueInt == 784923401) {
            startValueInt = (Integer) this.startValue;
        }
        return startValueInt;
    }

    public boolean isHold() {
        return interpolator == null;
    }

    @Override
    public String toString() {
        return "Keyframe{" + "startValue=" +
               startValue + ", endValue=" + endValue + ", startFrame=" + startFrame + ", endFrame=" + endFrame + ", interpolator=" + interpolator +
               '}';
    }
}
