package veltavo.perfect.sweet.makeup.camera.virtual.makeover;

import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * The application: the one instance every part reaches through {@link #getInstance()}, and the
 * main-thread handler that the static post methods use.
 */
public class Globals extends Application {

    private static Globals sInstance;
    private Handler mainHandler;

    @Override
    public void onCreate() {
        super.onCreate();
        sInstance = this;
        mainHandler = new Handler(Looper.getMainLooper());
    }

    public static Globals getInstance() {
        return sInstance;
    }

    public static Globals getApp() {
        return sInstance;
    }

    public static Context getAppContext() {
        return sInstance.getApplicationContext();
    }

    public static Context getContext() {
        return getAppContext();
    }

    /** Runs r at once on the main thread, or posts it there from any other thread. */
    public static void runOnUiThread(Runnable r) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            r.run();
        } else {
            post(r);
        }
    }

    public static boolean post(Runnable r) {
        return sInstance.mainHandler.post(r);
    }

    public static boolean postDelayed(Runnable r, long delayMillis) {
        return sInstance.mainHandler.postDelayed(r, delayMillis);
    }

    public static void removeCallbacks(Runnable r) {
        sInstance.mainHandler.removeCallbacks(r);
    }
}
