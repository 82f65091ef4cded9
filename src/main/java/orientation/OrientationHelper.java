/*
 * Rounds the raw degrees from an OrientationEventListener and keeps the result in a volatile
 * field. Each change is pushed to the optional listener from the sensor callback. getOrientation
 * reads the same field from any caller. setEnabled switches the sensor callbacks on or off.
 */
package orientation;

import android.content.Context;
import android.view.OrientationEventListener;

import androidx.annotation.Nullable;

/**
 * Follows the device orientation while enabled, rounded to 0, 90, 180 or 270 degrees, and tells
 * the listener (if any) when the rounded value changes.
 */
public class OrientationHelper {
    public interface OnOrientationChangedListener {
        void onOrientationChanged(int orientation);
    }

    @Nullable
    private final OnOrientationChangedListener listener;
    private final OrientationEventListener eventListener;
    /**
     * Volatile so that getOrientation, when called from another thread, sees the last value
     * written by the sensor callback.
     */
    private volatile int orientation = 0;

    public OrientationHelper(Context context, @Nullable OnOrientationChangedListener listener) {
        this.listener = listener;
        this.eventListener = new OrientationEventListener(context) {
            @Override
            public void onOrientationChanged(int degrees) {
                if (degrees == ORIENTATION_UNKNOWN) {
                    return;
                }
                // Rounds to the nearest quarter turn, and the modulo folds 360 back to 0. For
                // example, 44 gives 89/90*90 = 0, 46 gives 91/90*90 = 90, and 316 gives 361/90*90
                // = 360, which becomes 0.
                int rounded = ((degrees + 45) / 90 * 90) % 360;
                if (rounded != orientation) {
                    orientation = rounded;
                    if (OrientationHelper.this.listener != null) {
                        OrientationHelper.this.listener.onOrientationChanged(rounded);
                    }
                }
            }
        };
    }

    public void setEnabled(boolean enabled) {
        // On a device that cannot detect orientation, enabling disables instead, so no callbacks
        // arrive and the value stays where it was.
        if (enabled && eventListener.canDetectOrientation()) {
            eventListener.enable();
        } else {
            eventListener.disable();
        }
    }

    /**
     * The last rounded orientation in degrees (0 until the sensor reports).
     */
    public int getOrientation() {
        return orientation;
    }
}
