/*
 * Supplies animation values from a value callback rather than from keyframes: the keyframe list is
 * empty, and each value request passes the fixed static value as both start and end value along
 * with the current progress.
 */
package animation;

import androidx.annotation.Nullable;

import java.util.Collections;

import animation.keyframe.FrameInfo;
import animation.keyframe.Keyframe;
import animation.keyframe.ValueCallback2;

/**
 * A {@link BaseKeyframeAnimation} without keyframes whose value comes from its value callback and a set value.
 */
public class StaticKeyframeAnimation<K, A> extends BaseKeyframeAnimation<K, A> {

    /**
     * May be null; passed to the callback as both the start and end value.
     */
    @Nullable public final A staticValue;
    public final FrameInfo<A> valueHolder = new FrameInfo<>();

    public StaticKeyframeAnimation(ValueCallback2<A> valueCallback) {
        this(valueCallback, null);
    }

    @Override public void notifyValueChanged() {
        // Only notifies when a value callback is set.
        if (valueCallback != null) {
            super.notifyValueChanged();
        }
    }

    public StaticKeyframeAnimation(ValueCallback2<A> valueCallback, @Nullable A staticValue) {
        super(Collections.<Keyframe<K>>emptyList());
        // A callback is required, because getValue calls it without checking for null.
        setValueCallback(valueCallback);
        this.staticValue = staticValue;
    }

    /**
     * With no keyframes, the end of progress is fixed at 1.
     */
    @Override public float getEndProgress() {
        return 1f;
    }

    @Override public A getValue() {
        return valueCallback.getValue(
                0f, 0f, staticValue, staticValue, getProgress(), getProgress(), getProgress());
    }

    /**
     * The keyframe and keyframe progress are ignored; the value depends only on the current
     * progress.
     */
    @Override public A getValue(Keyframe<K> keyframe, float keyframeProgress) {
        return getValue();
    }
}
