/*
 * Configures activity and dialog windows to show over the lock screen, wake and keep the screen
 * on, color the status bar and report whether a window is fullscreen. The legacy window flags are
 * added in every case, and from API 27 the matching Activity methods are called as well.
 */
package app.ui;

import android.app.Activity;
import android.app.Dialog;
import android.os.Build;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.ColorRes;
import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.annotation.Nullable;

public final class WindowUtils {

    public static void showOnLockScreen(@NonNull Activity activity) {
        // The flags are always added; on API 27 and later the Activity calls follow and both
        // settings apply.
        addLockFlags(activity.getWindow());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
            activity.setShowWhenLocked(true);
            activity.setTurnScreenOn(true);
        }
    }

    public static void showDialogOnLockScreen(@NonNull Dialog dialog) {
        // With an owner activity the whole activity is configured; without one only the dialog's
        // own window gets the flags.
        Activity dialogActivity = dialog.getOwnerActivity();
        if (dialogActivity != null) {
            showOnLockScreen(dialogActivity);
        } else {
            // No owner activity: fall back to the window flags
            addLockFlags(dialog.getWindow());
        }
    }

    /**
     * Wakes the screen and keeps it on but adds no show-when-locked flag, so the keyguard stays in
     * front.
     */
    public static void keepScreenOn(@NonNull Activity activity) {
        Window window = activity.getWindow();
        if (window == null) return;
        // Keep screen on
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        window.addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
            activity.setTurnScreenOn(true);
        }
    }

    @Deprecated
    public static void addLockFlags(@Nullable Window window) {
        // A null window is ignored; all four flags go in one addFlags call.
        if (window == null) return;
        window.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED |
                WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON |
                WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD |
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    /** Draws the status bar in the given colour. A null window is ignored. */
    public static void setStatusBarColor(@Nullable Window window, @ColorRes int colorRes) {
        if (window == null) return;
        // The status bar color takes effect only while the window draws its system bar
        // backgrounds, so this flag is added first.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(ContextCompat.getColor(window.getContext(), colorRes));
    }

    /** True when the window hides the status bar (FLAG_FULLSCREEN). */
    public static boolean isFullScreen(@NonNull Window window) {
        return (window.getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0;
    }
}
