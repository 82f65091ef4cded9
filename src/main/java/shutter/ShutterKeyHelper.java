/*
 * Turns hardware keys into a shutter by replacing the window's Window.Callback with a wrapper;
 * disabling puts the saved callback back. The field original doubles as the on/off flag: non-null
 * means the wrapper is installed. Because of that, repeating setEnabled with the current value
 * does nothing.
 */
package shutter;

import android.app.Activity;
import android.view.KeyEvent;
import android.view.Window;

import androidx.annotation.Nullable;

/**
 * While enabled, the camera and volume keys of the activity's window act as a shutter: they go to
 * the listener (when there is one) instead of changing the volume. Disabling gives the keys back.
 */
public class ShutterKeyHelper {
    public interface OnShutterListener {
        void onShutter();
    }

    private final Activity activity;
    @Nullable
    private final OnShutterListener listener;
    @Nullable
    private Window.Callback original;

    public ShutterKeyHelper(Activity activity, @Nullable OnShutterListener listener) {
        this.activity = activity;
        this.listener = listener;
    }

    public static boolean isShutterKey(int keyCode) {
        return keyCode == KeyEvent.KEYCODE_CAMERA || keyCode == KeyEvent.KEYCODE_VOLUME_UP
                || keyCode == KeyEvent.KEYCODE_VOLUME_DOWN;
    }

    public void setEnabled(boolean enabled) {
        Window window = activity.getWindow();
        // Only the first enable wraps. A second wrap would save the wrapper itself as original,
        // and disabling could no longer return to the window's own callback.
        if (enabled && original == null) {
            final Window.Callback callback = window.getCallback();
            original = callback;
            window.setCallback(new androidx.appcompat.view.WindowCallbackWrapper(callback) {
                @Override
                public boolean dispatchKeyEvent(KeyEvent event) {
                    // With no listener, every key passes through unchanged, so the volume keys
                    // still change the volume.
                    if (listener != null && isShutterKey(event.getKeyCode())) {
                        // Down and up events are both consumed, but the shutter fires once per
                        // press, on release.
                        if (event.getAction() == KeyEvent.ACTION_UP) {
                            listener.onShutter();
                        }
                        return true;
                    }
                    return super.dispatchKeyEvent(event);
                }
            });
        } else if (!enabled && original != null) {
            // Puts back the callback saved on enable and clears original, so a later enable wraps
            // again.
            window.setCallback(original);
            original = null;
        }
    }
}
