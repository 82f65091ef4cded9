package utils;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;

import app.appinfo.PfCommons;

import java.lang.ref.WeakReference;
import java.util.concurrent.TimeUnit;

/**
 * Tells the in-store consultation mode when the shopper has left the device alone: once started,
 * the callback runs on the main thread after the given seconds without a resume or a user
 * interaction in the activity in front.
 */
public final class IdleMonitor {

    public interface IdleCallback {
        void onIdle(Activity activity);
    }

    private static final Handler handler = new Handler(Looper.getMainLooper());
    private static IdleCallback callback;
    private static long delayMillis;
    private static WeakReference<Activity> foreground = new WeakReference<>(null);
    private static boolean registered;

    private static final Runnable timeout = () -> {
        Activity activity = foreground.get();
        if (activity != null && callback != null) {
            callback.onIdle(activity);
        }
    };

    private static final Application.ActivityLifecycleCallbacks lifecycle = new Application.ActivityLifecycleCallbacks() {
        @Override
        public void onActivityCreated(@NonNull Activity activity, Bundle savedInstanceState) {
        }

        @Override
        public void onActivityStarted(@NonNull Activity activity) {
        }

        @Override
        public void onActivityResumed(@NonNull Activity activity) {
            setForeground(activity, true);
            reset();
        }

        @Override
        public void onActivityPaused(@NonNull Activity activity) {
            setForeground(activity, false);
        }

        @Override
        public void onActivityStopped(@NonNull Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(@NonNull Activity activity, @NonNull Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(@NonNull Activity activity) {
        }
    };

    private IdleMonitor() {
    }

    /**
     * A delay of zero seconds or less turns the monitor off.
     */
    public static void start(int seconds, IdleCallback idleCallback) {
        callback = idleCallback;
        delayMillis = TimeUnit.SECONDS.toMillis(Math.max(seconds, 0));
        if (!registered) {
            ((Application) PfCommons.getAppContext().getApplicationContext()).registerActivityLifecycleCallbacks(lifecycle);
            registered = true;
        }
        reset();
    }

    public static void reset() {
        handler.removeCallbacks(timeout);
        if (callback != null && delayMillis > 0 && foreground.get() != null) {
            handler.postDelayed(timeout, delayMillis);
        }
    }

    public static void setForeground(Activity activity, boolean inFront) {
        if (inFront) {
            foreground = new WeakReference<>(activity);
        } else if (foreground.get() == activity) {
            foreground.clear();
            handler.removeCallbacks(timeout);
        }
    }

    public static void onUserInteraction(Activity activity) {
        if (foreground.get() == activity) {
            reset();
        }
    }
}
