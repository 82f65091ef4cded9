/*
 * Central access to the app's main SQLite database and its per-channel databases, all opened
 * through DatabaseOpenHelper. Open, clear and export calls share one lock, so a clear cannot
 * interleave with another thread opening a handle. When an open fails, the error is logged along
 * with disk space and version history; debug builds rethrow it and other builds return null. A
 * two-thread query executor and a matching RxJava scheduler let queries run off the main thread.
 */
package app.ids;

import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;

import androidx.annotation.AnyThread;
import androidx.annotation.NonNull;
import androidx.annotation.WorkerThread;

import app.content.AppLogger;

import app.cpu.DebugFlags;

import app.editflow.SpaceLimit;

import app.threading.PfThreadPoolExecutor;
import app.threading.ThreadFactories;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.database.ymk.DatabaseOpenHelper;

import com.torletro.youcammakeup.kernelctrl.networktaskmanager.NetworkTaskHelper;
import com.torletro.youcammakeup.kernelctrl.preference.QuickLaunchPreferenceHelper;
import com.google.common.util.concurrent.ListenableFuture;
import com.pf.common.utility.CapacityUnit;
import com.pf.common.utility.Log;

import java.util.concurrent.ExecutorService;

import io.reactivex.schedulers.Schedulers;

import io.reactivex.Scheduler;

public class YmkDatabase {
    private static final String TAG = "YMKDatabase";
    /**
     * Guards the open, clear and export calls; initData and queryString run without it.
     */
    public static final Object lock = new Object();
    /**
     * A fixed pool of two threads named with the QUERY_EXECUTOR prefix; queryScheduler runs Rx
     * work on these same threads, so at most two tasks run at once across both.
     */
    public static final ExecutorService queryExecutor = PfThreadPoolExecutor.newFixedThreadPool(2, ThreadFactories.withPrefix("QUERY_EXECUTOR"));
    public static final Scheduler queryScheduler = Schedulers.from(queryExecutor);

    @WorkerThread
    public static ListenableFuture<SQLiteDatabase> initData() {
        AppLogger.debug(TAG, "initData()");
        // Unlike the other calls on the union database, this one does not take the lock.
        return DatabaseOpenHelper.UnionDatabase.INSTANCE.initData();
    }

    @WorkerThread
    public static void clearData() {
        synchronized (lock) {
            AppLogger.debug(TAG, "clearData()");
            // Close and clear both happen inside the lock, so no open call can slip in between
            // them.
            DatabaseOpenHelper.UnionDatabase.INSTANCE.close();
            DatabaseOpenHelper.UnionDatabase.INSTANCE.clearData();
        }
    }

    @WorkerThread
    public static void exportData() {
        synchronized (lock) {
            AppLogger.debug(TAG, "export()");
            DatabaseOpenHelper.UnionDatabase.INSTANCE.export();
        }
    }

    @WorkerThread
    public static SQLiteDatabase getReadableDatabase() {
        synchronized (lock) {
            // Stays null when opening throws in a non-debug build, so callers must handle a null
            // database.
            SQLiteDatabase db = null;
            try {
                db = DatabaseOpenHelper.UnionDatabase.INSTANCE.getReadableDatabase();
            } catch (Throwable e) {
                logDiagnostics();
                Log.errorThrowable(TAG, "getReadableDatabase()", e);
                AppLogger.error(TAG, "getReadableDatabase()", e);
                // Debug builds rethrow the same Throwable after logging; other builds fall through
                // and return null.
                if (DebugFlags.isDebug()) {
                    throw e;
                }
            }
            return db;
        }
    }

    @WorkerThread
    public static SQLiteDatabase getWritableDatabase() {
        synchronized (lock) {
            SQLiteDatabase db = null;
            try {
                db = DatabaseOpenHelper.UnionDatabase.INSTANCE.getWritableDatabase();
            } catch (Throwable e) {
                logDiagnostics();
                Log.errorThrowable(TAG, "getWritableDatabase()", e);
                AppLogger.error(TAG, "getWritableDatabase()", e);
                if (DebugFlags.isDebug()) {
                    throw e;
                }
            }
            return db;
        }
    }

    @AnyThread
    public static void logDiagnostics() {
        DatabaseOpenHelper.UnionDatabase.INSTANCE.logStatus();
        Log.debug(TAG, "version histories: " + QuickLaunchPreferenceHelper.getVersionUpgradeHistory());
        Log.debug(TAG, "disk usable space: " + SpaceLimit.usableMb(Environment.getDataDirectory(), CapacityUnit.MBS) + " MB");
    }

    @WorkerThread
    public static String queryString(SQLiteDatabase db, String tablename) {
        // Qualifies the table name for the given handle through DatabaseOpenHelper and does not
        // take the lock.
        return DatabaseOpenHelper.qualifyTableName(db, tablename);
    }

    @WorkerThread
    public static SQLiteDatabase getReadableDatabaseForChannel(@NonNull String channelId) {
        synchronized (lock) {
            SQLiteDatabase db = null;
            try {
                // The start and end marks bracket only a successful open; if opening throws,
                // markEnd is skipped.
                NetworkTaskHelper.markStart(65571);
                db = DatabaseOpenHelper.ChannelUnion.getOrCreateChannel(channelId).getReadableDatabase();
                NetworkTaskHelper.markEnd(65571);
            } catch (Throwable e) {
                logDiagnostics();
                Log.errorThrowable(TAG, "getReadableDatabase with channel id=" + channelId, e);
                AppLogger.error(TAG, "getReadableDatabase with channel id=" + channelId, e);
                if (DebugFlags.isDebug()) {
                    throw e;
                }
            }
            return db;
        }
    }

    @WorkerThread
    public static SQLiteDatabase getWritableDatabaseForChannel(@NonNull String channelId) {
        synchronized (lock) {
            SQLiteDatabase db = null;
            try {
                NetworkTaskHelper.markStart(65571);
                // Same flow as the readable channel variant, including the null return outside
                // debug builds.
                db = DatabaseOpenHelper.ChannelUnion.getOrCreateChannel(channelId).getWritableDatabase();
                NetworkTaskHelper.markEnd(65571);
            } catch (Throwable e) {
                logDiagnostics();
                Log.errorThrowable(TAG, "getWritableDatabase with channel id=" + channelId, e);
                AppLogger.error(TAG, "getWritableDatabase with channel id=" + channelId, e);
                if (DebugFlags.isDebug()) {
                    throw e;
                }
            }
            return db;
        }
    }

    @WorkerThread
    public static SQLiteDatabase getReadableDatabaseFor(@NonNull NetworkTaskHelper.NetworkTaskContext context) {
        // The default context goes to the main union database; any other context goes to the
        // database for its channel id.
        return NetworkTaskHelper.isDefault(context) ? getReadableDatabase() : YmkDatabase.getReadableDatabaseForChannel(context.getChannelId());
    }

    @WorkerThread
    public static SQLiteDatabase getWritableDatabaseFor(@NonNull NetworkTaskHelper.NetworkTaskContext context) {
        return NetworkTaskHelper.isDefault(context) ? getWritableDatabase() : YmkDatabase.getWritableDatabaseForChannel(context.getChannelId());
    }
}
