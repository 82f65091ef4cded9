/*
 * Shows an int as centered text and keeps it within a min..max read once at construction. A touch
 * that moves sideways beyond the system touch slop becomes a drag. The value then follows the
 * total offset from the touch-down point, listeners hear every step, and release sends commit and
 * finish calls. A touch released without dragging counts as a click and asks the PickerListener
 * for typed input. setValue is the one path that clamps, shows and notifies, and dragging goes
 * through it too.
 */
package veltavo.perfect.sweet.makeup.camera.virtual.makeover.widgetpool.panel.ng.colorpicker.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;

import numberpicker.NumberPickerListener;
import picker.PickerListener;

/**
 * A number the user changes by dragging sideways over it (one step per few pixels) or by tapping
 * it to type a value. The range comes from the layout's android:min / android:max (0..100 when
 * not given); values are kept inside it.
 */
public class ScrollableNumberPicker extends AppCompatTextView {
    private static final String ANDROID_NS = "http://schemas.android.com/apk/res/android";
    /**
     * For example, dx = 20 gives round(2.5) = 3 steps and dx = -20 gives round(-2.5) = -2.
     */
    private static final float PIXELS_PER_STEP = 8f;

    private final int minValue;
    private final int maxValue;
    private final int touchSlop;
    private int value;
    @Nullable
    private PickerListener pickerListener;
    @Nullable
    private NumberPickerListener numberPickerListener;
    private float downX;
    private int downValue;
    private boolean dragging;

    public ScrollableNumberPicker(Context context) {
        this(context, null);
    }

    public ScrollableNumberPicker(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        // If min exceeds max, clamping turns every value into min.
        minValue = attrs != null ? attrs.getAttributeIntValue(ANDROID_NS, "min", 0) : 0;
        maxValue = attrs != null ? attrs.getAttributeIntValue(ANDROID_NS, "max", 100) : 100;
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        // The starting value is set directly, so no listener hears it.
        value = minValue;
        setGravity(Gravity.CENTER);
        setText(String.valueOf(value));
    }

    public int getMinValue() {
        return minValue;
    }

    public int getMaxValue() {
        return maxValue;
    }

    public int getValue() {
        return value;
    }

    /** Shows value (kept in range); listeners hear it with fromUser as given. */
    public void setValue(int value, boolean fromUser) {
        // With 0..100, 130 becomes 100 and -5 becomes 0.
        final int clamped = Math.max(minValue, Math.min(maxValue, value));
        final boolean changed = clamped != this.value;
        this.value = clamped;
        setText(String.valueOf(clamped));
        // A value set by code that does not change is silent. With fromUser it is always reported,
        // so each drag move notifies even when the value repeats.
        if (changed || fromUser) {
            if (pickerListener != null) pickerListener.onValueChanged(clamped, fromUser);
            if (numberPickerListener != null) numberPickerListener.onValueChanged(clamped, fromUser);
        }
    }

    public void setListener(@Nullable PickerListener listener) {
        pickerListener = listener;
    }

    public void setListener(@Nullable NumberPickerListener listener) {
        numberPickerListener = listener;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                // The drag value is computed from this anchor and the total offset, not added up
                // move by move, so rounding errors do not build up.
                downValue = value;
                dragging = false;
                // Stops the parent from taking over the gesture, such as scrolling, while this
                // view tracks it.
                getParent().requestDisallowInterceptTouchEvent(true);
                return true;
            case MotionEvent.ACTION_MOVE: {
                final float dx = event.getX() - downX;
                // Once the offset passes the slop, dragging stays on until up or cancel, even if
                // the finger comes back.
                if (!dragging && Math.abs(dx) > touchSlop) {
                    dragging = true;
                }
                if (dragging) {
                    // From downValue 50, dx = 20 gives 53, and the result is then clamped to the
                    // range.
                    final int newValue = Math.max(minValue, Math.min(maxValue, downValue + Math.round(dx / PIXELS_PER_STEP)));
                    // The scrolling notice comes before setValue's onValueChanged calls.
                    if (numberPickerListener != null) numberPickerListener.onValueScrolling(this, newValue);
                    setValue(newValue, true);
                }
                return true;
            }
            case MotionEvent.ACTION_UP:
                if (dragging) {
                    if (pickerListener != null) pickerListener.onCommit();
                    if (numberPickerListener != null) numberPickerListener.onPickerFinished();
                } else {
                    // Runs the click handling first, then asks for typed input starting from the
                    // current value.
                    performClick();
                    if (pickerListener != null) pickerListener.onInputRequested(this, value);
                }
                dragging = false;
                return true;
            case MotionEvent.ACTION_CANCEL:
                // A cancel sends only the NumberPickerListener finish call, with no commit and no
                // input request.
                if (dragging && numberPickerListener != null) numberPickerListener.onPickerFinished();
                dragging = false;
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }
}
