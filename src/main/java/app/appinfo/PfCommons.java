package app.appinfo;

import android.app.Activity;
import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.pm.ApplicationInfo;
import android.content.res.Resources;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;

import com.pf.common.android.PackageUtils;

import java.io.File;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.Globals;

/**
 * The application context, the main-thread handler and the build facts that code outside an
 * activity needs. The context is the running application ({@link Globals}).
 */
public final class PfCommons {

    private static final Handler MAIN_HANDLER = new Handler(Looper.getMainLooper());

    private PfCommons() {
    }

    public static Application getApplication() {
        return Globals.getInstance();
    }

    public static Context getAppContext() {
        return getApplication().getApplicationContext();
    }

    public static Context getContext() {
        return getAppContext();
    }

    public static Context getApplicationContext() {
        return getAppContext();
    }

    public static Resources getAppResources() {
        return getAppContext().getResources();
    }

    /** True when the application is built debuggable (android:debuggable). */
    public static boolean isDebuggable() {
        final Application app = getApplication();
        return app != null && (app.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    public static boolean isDebugMode() {
        return isDebuggable();
    }

    public static boolean isDebugBuild() {
        return isDebuggable();
    }

    public static boolean isMainThread() {
        return Looper.myLooper() == Looper.getMainLooper();
    }

    /** Runs r at once when called on the main thread, else posts it there. */
    public static void runOnUiThread(Runnable r) {
        if (isMainThread()) {
            r.run();
        } else {
            MAIN_HANDLER.post(r);
        }
    }

    /** Runs r on the main thread after delayMillis. */
    public static void runOnUiThread(Runnable r, long delayMillis) {
        MAIN_HANDLER.postDelayed(r, delayMillis);
    }

    public static boolean post(Runnable r) {
        return MAIN_HANDLER.post(r);
    }

    public static boolean postDelayed(Runnable r, long delayMillis) {
        return MAIN_HANDLER.postDelayed(r, delayMillis);
    }

    public static boolean runDelayed(Runnable r, long delayMillis) {
        return MAIN_HANDLER.postDelayed(r, delayMillis);
    }

    public static void removeCallbacks(Runnable r) {
        MAIN_HANDLER.removeCallbacks(r);
    }

    /**
     * True when the file at path has to be opened through the content resolver: from Android 10
     * on, shared-storage files the app may not read directly.
     */
    public static boolean canDecodeBitmap(@Nullable String path) {
        return path != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && !new File(path).canRead();
    }

    /** The activity a view's context belongs to, unwrapping context wrappers; null if none. */
    @Nullable
    public static Activity getCurrentActivity(@Nullable Context context) {
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) return (Activity) context;
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    /** Creates (or updates) the notification channel and returns it; null before Android O. */
    @Nullable
    public static NotificationChannel createChannel(String id, CharSequence name, int importance) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) return null;
        return register(new NotificationChannel(id, name, importance));
    }

    @Nullable
    public static NotificationChannel createChannelWithVibration(String id, CharSequence name, int importance, long[] vibrationPattern) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) return null;
        final NotificationChannel channel = new NotificationChannel(id, name, importance);
        channel.enableVibration(true);
        channel.setVibrationPattern(vibrationPattern);
        return register(channel);
    }

    /** The app's default channel ({@link PackageUtils.NotificationChannelConfig#DEFAULT}). */
    @Nullable
    public static NotificationChannel createDefaultChannel() {
        final PackageUtils.NotificationChannelConfig config = PackageUtils.NotificationChannelConfig.DEFAULT;
        return createChannel(config.id, getAppContext().getString(config.nameResId), config.importance);
    }

    @RequiresApi(Build.VERSION_CODES.O)
    private static NotificationChannel register(NotificationChannel channel) {
        final NotificationManager manager = (NotificationManager) getAppContext().getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager == null) return null;
        manager.createNotificationChannel(channel);
        return channel;
    }
}
