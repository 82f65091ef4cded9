package app.editflow;

import android.view.View;
import android.view.Window;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;

import ad.dialog.BackPressListener;

/**
 * A busy or loading window the activity shows while work runs: what it lets through (touches on
 * some views, back presses), what it shows (a layout or a view) and its closing.
 */
public interface WindowController extends Session {

    /** Whether the window can be cancelled by the user. */
    void setEnabled(boolean enabled);

    /** Shows this layout inside the window. */
    void setLayoutRes(@LayoutRes int res);

    /** Shows this view inside the window. */
    void setView(View view);

    /** Receives the window's touch and key events. */
    void setWindowCallback(@NonNull Window.Callback callback);

    /** Views that stay touchable under the window. */
    void setViews(Iterable<View> views);

    /** Called on back while the window is shown; true when it handled the back press. */
    void setConfig(BackPressListener config);

    /** Called on back while the window is shown (the same as {@link #setConfig}). */
    default void setOnBackPressedListener(BackPressListener listener) {
        setConfig(listener);
    }

    /** A back-press handler for {@link #setConfig}. */
    interface Config extends BackPressListener {
    }

    /** Returned where no window could be shown (the activity is gone): does nothing. */
    WindowController NONE2 = new WindowController() {
        @Override
        public void setEnabled(boolean enabled) {
        }

        @Override
        public void setLayoutRes(int res) {
        }

        @Override
        public void setView(View view) {
        }

        @Override
        public void setWindowCallback(@NonNull Window.Callback callback) {
        }

        @Override
        public void setViews(Iterable<View> views) {
        }

        @Override
        public void setConfig(BackPressListener config) {
        }

        @Override
        public void close() {
        }
    };
}
