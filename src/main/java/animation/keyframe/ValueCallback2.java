package animation.keyframe;

import androidx.annotation.Nullable;
import androidx.annotation.RestrictTo;

import com.airbnb.lottie.animation.keyframe.BaseKeyframeAnimation;
import com.airbnb.lottie.value.LottieFrameInfo;

/**
 * Allows you to modify or mock constant values in an animation.
 */
public class ValueCallback2<T> {
    /**
     * set() is called on this same instance on each getValue call, so a subclass must copy what it
     * needs rather than keep it.
     */
    public final LottieFrameInfo<T> frameInfo = new LottieFrameInfo<>();
    @Nullable
    public T value;
    @Nullable
    public BaseKeyframeAnimation<?, ?> animation;

    public ValueCallback2(@Nullable T value) {
        this.value = value;
    }

    /**
     * Returns the value to be used for the current frame. Subclasses can override this
     * to modify the keyframe animation's interpolated value on a per-frame basis.
     *
     * @param frameInfo A {@link FrameInfo} with information from the current frame.
     *                  DO NOT MODIFY OR KEEP A REFERENCE TO THIS.
     */
    @Nullable
    public T getValueInternal(LottieFrameInfo<T> frameInfo) {
        // The default ignores all frame data and returns the constant, which may be null.
        return value;
    }

    /**
     * Internal use only.
     */
    @RestrictTo({RestrictTo.Scope.LIBRARY})
    public final void setAnimation(@Nullable BaseKeyframeAnimation<?, ?> animation) {
        this.animation = animation;
    }

    /**
     * Internal use only.
     * @param startFrame The start frame of the keyframe that contains this
     * @param endFrame The end frame of the keyframe that contains this
     */
    @Nullable
    @RestrictTo({RestrictTo.Scope.LIBRARY})
    public final T getValue(float startFrame, float endFrame, T startFrameValue,
                            T endFrameValue, float linearKeyframeProgress, float interpolatedKeyframeProgress, float overallProgress) {
        return getValueInternal(
                frameInfo.set(startFrame, endFrame, startFrameValue, endFrameValue, linearKeyframeProgress, interpolatedKeyframeProgress, overallProgress));
    }
}
