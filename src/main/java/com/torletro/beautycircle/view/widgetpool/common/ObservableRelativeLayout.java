/*
 * Wraps setPressed so the listener fires only when the pressed value actually flips, and not on
 * repeated calls with the same value.
 */
package com.torletro.beautycircle.view.widgetpool.common;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;

/**
 * A RelativeLayout that tells a listener when its pressed state changes, so a tile can dim itself
 * while a finger is on it.
 */
public class ObservableRelativeLayout extends RelativeLayout {

    public interface OnPressedChangeListener {
        void onPressedChanged(ObservableRelativeLayout layout, boolean pressed);
    }

    @Nullable
    private OnPressedChangeListener pressedChangeListener;

    public ObservableRelativeLayout(Context context) {
        super(context);
    }

    public ObservableRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ObservableRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setOnPressStateChangeListener(@Nullable OnPressedChangeListener listener) {
        pressedChangeListener = listener;
    }

    @Override
    public void setPressed(boolean pressed) {
        // The old value must be read before super.setPressed changes it; comparing afterwards
        // would always find no change.
        boolean changed = pressed != isPressed();
        super.setPressed(pressed);
        // The listener runs after the super call, so isPressed() already returns the new state
        // inside it.
        if (changed && pressedChangeListener != null) {
            pressedChangeListener.onPressedChanged(this, pressed);
        }
    }
}
