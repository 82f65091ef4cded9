package com.torletro.youperfect.utility;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.util.DisplayMetrics;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pf.common.network.DownloadKey;
import com.pf.common.network.DownloadTask;
import com.pf.common.network.DownloadTask2;
import com.pf.common.network.DownloadUnits;
import com.pf.common.network.NetworkTaskManager;
import com.pf.common.utility.Log;

import java.io.File;
import java.net.URI;

import app.appinfo.PfCommons;
import app.util.HangupListeners;
import io.reactivex.Completable;
import io.reactivex.Scheduler;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;
import network.NetworkTaskProvider;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.iap.IAPInfo;

/**
 * Helpers of the photo-edit (multi-layer) part: where it keeps files, keys of its downloads,
 * running work on a scheduler, the device's memory and screen, and the premium check.
 */
public final class CommonUtils {
    private static final String TAG = "CommonUtils";

    private CommonUtils() {
    }

    /** The key its download is registered under in DownloadUnits. */
    public static DownloadTask2.DownloadTaskKey getDownloadKey(@NonNull String name) {
        return DownloadKey.StringKey.of("download_" + name);
    }

    public static DownloadTask2.DownloadTaskKey getUnitKey(@NonNull String name) {
        return getDownloadKey(name);
    }

    /** Downloads url into dir/fileName, registered under key (md5 is the server's checksum of the file; not checked here). */
    public static DownloadTask downloadFile(@NonNull String url, @NonNull String fileName, @NonNull String dir,
                                            @NonNull DownloadTask2.DownloadTaskKey key, @Nullable String md5,
                                            @NonNull NetworkTaskManager.TaskPriority priority) {
        final File folder = new File(dir);
        if (!folder.exists() && !folder.mkdirs()) {
            Log.error(TAG, "cannot create " + folder);
        }
        return new DownloadUnits.DownloadUnitBuilder()
                .setUri(URI.create(url))
                .setFile(new File(folder, fileName))
                .setTempDir(folder)
                .setPriority(priority)
                .setKey(key)
                .register()
                .build(NetworkTaskProvider.getTaskManager());
    }

    /** Runs task on scheduler; errors are logged. */
    public static Disposable executeOn(@NonNull Scheduler scheduler, @NonNull Runnable task) {
        return Completable.fromRunnable(task).subscribeOn(scheduler)
                .subscribe(() -> { }, e -> Log.errorThrowable(TAG, "executeOn", e));
    }

    public static Disposable runOn(@NonNull Scheduler scheduler, @NonNull Runnable task) {
        return executeOn(scheduler, task);
    }

    /** Runs task on the computation threads. */
    public static Disposable execute(@NonNull Runnable task) {
        return executeOn(Schedulers.computation(), task);
    }

    /** Runs task on the io threads. */
    public static Disposable runInBackground(@NonNull Runnable task) {
        return executeOn(Schedulers.io(), task);
    }

    /** Runs task on the io threads (runInBackground). */
    public static Disposable runAsync(@NonNull Runnable task) {
        return runInBackground(task);
    }

    /** Runs task now; a throw is logged instead of propagated. */
    public static void runSafely(@NonNull io.reactivex.functions.Action task) {
        try {
            task.run();
        } catch (Throwable t) {
            Log.errorThrowable(TAG, "runSafely", t);
        }
    }

    public static File getCacheRoot() {
        return PfCommons.getAppContext().getCacheDir();
    }

    public static File getCacheFolder() {
        return getCacheRoot();
    }

    /** A folder for work files, emptied by nobody but the work itself. */
    public static String getTempDir() {
        final File dir = new File(getCacheRoot(), "temp");
        if (!dir.exists() && !dir.mkdirs()) {
            Log.error(TAG, "cannot create " + dir);
        }
        return dir.getAbsolutePath();
    }

    /** {width, height} of the screen in pixels. */
    public static int[] getScreenSize(@NonNull Context context) {
        final DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return new int[]{metrics.widthPixels, metrics.heightPixels};
    }

    /** The device's RAM in kilobytes. */
    public static long getTotalRam() {
        final ActivityManager manager = (ActivityManager) PfCommons.getAppContext().getSystemService(Context.ACTIVITY_SERVICE);
        final ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        if (manager != null) {
            manager.getMemoryInfo(info);
        }
        return info.totalMem / 1024;
    }

    /** Whether the user may act on activity now: it must still be alive. */
    public static boolean isActionAllowed(@Nullable Activity activity, @NonNull String action) {
        final boolean alive = HangupListeners.isActivityAlive(activity);
        if (!alive) {
            Log.debug(TAG, "action " + action + " dropped: activity gone");
        }
        return alive;
    }

    /** Premium items are unlocked by a purchase only. */
    public static boolean isPremiumUnlocked() {
        return IAPInfo.getInstance().checkPurchaseState();
    }

    public static boolean isPremiumContentEnabled() {
        return isPremiumUnlocked();
    }
}
