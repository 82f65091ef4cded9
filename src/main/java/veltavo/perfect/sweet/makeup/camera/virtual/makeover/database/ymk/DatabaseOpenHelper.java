/*
 * Manages the app's SQLite files through a family of SQLiteOpenHelper subclasses: a built-in
 * database copied from app assets, a writable live database, per-channel databases, and two
 * in-memory union helpers. Each union helper ATTACHes a built-in file plus a live or channel file
 * and exposes each contract table as a TEMP view over both. Callers start with initData(), which
 * opens a helper once and caches the future; the union helpers run it on a thread pool and, while
 * opening, block on their member helpers' initData() before attaching. Open failures get one
 * recovery pass per helper (recoverFromError, then a second open). Constructing any DBException
 * posts its run() to the main thread, where some subclasses show a toast.
 */
package veltavo.perfect.sweet.makeup.camera.virtual.makeover.database.ymk;

import app.content.AppLogger;
import app.content.ToastUtils;
import app.content.dao.CursorUtils;
import app.cpu.AssetUtils2;
import app.cpu.DebugFlags;
import app.appinfo.PfCommons;
import app.futures.ChainedFuture;
import app.futures.FutureCallbacks;
import app.threading.ThreadChecks;
import app.tracing.TraceSections;
import app.tracing.TraceSections.TraceSection;
import app.util.Exceptions;
import app.util.FileUtils2;
import app.util.PreferencesWrapper;

import android.content.Context;
import android.database.DatabaseErrorHandler;
import android.database.DefaultDatabaseErrorHandler;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Pair;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.Globals;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.template.PanelDataCenter;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.template.TemplateUtils;

import com.torletro.youcammakeup.kernelctrl.TestConfigHelper;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.utilities.DownloadFolderHelper;
import com.torletro.youcammakeup.kernelctrl.preference.QuickLaunchPreferenceHelper;
import com.google.common.util.concurrent.AsyncFunction;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.ListenableFutureTask;
import com.pf.common.debug.NotAnError;
import com.pf.common.io.IO;
import com.pf.common.utility.Log;
import com.pf.ymk.template.TemplateConsts;

import makeup.pattern.PatternData;
import makeup.pattern.PatternLookup;
import makeup.pattern.PatternRepository;
import makeup.palette.PaletteRepository;

import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.Callable;

import org.json.JSONObject;

public abstract class DatabaseOpenHelper extends SQLiteOpenHelper {

    /**
     * Preference store touched only when addDBStatus2 fails; it then sets the entry keyed by the
     * helper's tag to an empty string.
     */
    public static final PreferencesWrapper logger = new PreferencesWrapper("database.ymk.DatabaseOpenHelper");
    private static final String TAG = "database.ymk.DatabaseOpenHelper";
    /**
     * Schema version passed to SQLiteOpenHelper; a stored version lower than this triggers
     * onUpgrade, a higher one onDowngrade.
     */
    private static final int VERSION = 65571;
    private static final String BUILT_IN_DB = "youcammakeup.sqlite";
    private static final String LIVE_DB = "youcammakeup-live.sqlite";
    /**
     * Parsed to an int and compared with the stored built-in content version;
     * importBuiltinDatabaseFile records it after a successful copy, so a mismatch means the
     * built-in file must be copied again.
     */
    private static final String TEMPLATE_PACK_VERSION = "59900";
    /**
     * Read once when the class is initialised; each helper copies it into forceUpgradeFailure in
     * its constructor.
     */
    public static final boolean testUpgradeFailed = TestConfigHelper.getInstance().isTestUpgradeFailed();
    /**
     * Prefix of every channel database file name; deleteAllChannelDbs matches it anywhere in a
     * name.
     */
    private static final String CHANNEL_PREFIX = "youcammakeup-channel_";

    /**
     * Guards creation of initTask so concurrent initData callers share one task.
     */
    public final Object lock = new Object();
    /**
     * When set, both open methods throw DBUpgradeException before opening, which exercises the
     * recovery path; clearData resets it, so the retry after recovery opens normally.
     */
    public boolean forceUpgradeFailure;
    /**
     * Created once under lock and never cleared in this code, so a finished or failed future is
     * returned to every later initData call.
     */
    public ListenableFutureTask<SQLiteDatabase> initTask;
    /**
     * Set on the first open failure; nothing here resets it, so a second failure on the same
     * helper is rethrown without another recovery.
     */
    public boolean retried;
    /**
     * Set by onCreate and clearData; onOpen uses it to decide whether a constructData failure is
     * fatal.
     */
    public boolean isNewCreate;
    public boolean isCreateSuccess;
    public boolean isOpenSuccess;
    /**
     * Accumulates JSON snapshots from addDBStatus2 joined by "==="; null until the first snapshot.
     */
    public String dbStatus;

    public DatabaseOpenHelper(Context context, String name, @Nullable DatabaseErrorHandler errorHandler) {
        // Uses the fixed VERSION and no cursor factory; a null name, as the union helpers pass,
        // gives an in-memory database under SQLiteOpenHelper's rules.
        super(context, name, null, VERSION, errorHandler);

        forceUpgradeFailure = testUpgradeFailed;
        // Starts true so a helper whose file already exists, where onCreate is not called, reports
        // creation as successful.
        isCreateSuccess = true; // Change to false at onCreate()

        Log.info(TAG, "TEST_UPGRADE_FAILED = " + testUpgradeFailed);
    }

    /**
     * Puts the schema version in the upper 16 bits and the internal version in the lower bits; for
     * example packVersion(2, 5) gives 2*65536 + 5 = 131077. An internalVersion of 65536 or more
     * would overlap the schema bits.
     */
    public static int packVersion(int schemaVersion, int internalVersion) {
        return (schemaVersion << 16) | internalVersion;
    }

    /**
     * True when the built-in file must be copied again from assets: its recorded content version
     * differs from the current pack, or the template version was upgraded.
     */
    public static boolean needsRebuild() {
        return (isBuiltInOutdated() || TemplateUtils.isTemplateVersionUpgraded());
    }

    /**
     * Returns if built-in database is outdated
     */
    public static boolean isBuiltInOutdated() {
        // After clearData or a corruption the stored version is set to 0, which makes this true
        // until the next successful import.
        int tempPackVer = TemplateConsts.parseIntOrMinusOne(TEMPLATE_PACK_VERSION);
        return (QuickLaunchPreferenceHelper.getBuiltInContentVersion() != tempPackVer);
    }

    /**
     * Returns if the current database has both built-in and live data.
     */
    public static boolean hasBuiltInAndLive(SQLiteDatabase db) {
        // Each pair holds an attached schema's name and path, main included; only the names are
        // compared.
        List<Pair<String, String>> dbs = db.getAttachedDbs();
        List<String> dbNames = new ArrayList<>();

        for (Pair<String, String> dbInfo : dbs) {
            dbNames.add(dbInfo.first);
        }

        // Both aliases are present on the union connection once its constructData has attached the
        // two files.
        return dbNames.contains(UnionDatabase.BUILT_IN_TAG) &&
                dbNames.contains(UnionDatabase.LIVE_TAG);
    }

    /**
     * Prefixes a table with the schema that holds the underlying table, so statements reach it
     * instead of the TEMP view of the same name. On the union connection "patterns" becomes
     * 'Live'.patterns; with channel abc attached it becomes 'Channel_abc'.patterns; otherwise the
     * name is returned unchanged.
     */
    public static String qualifyTableName(SQLiteDatabase db, String tableName) {
        if (hasBuiltInAndLive(db)) {
            return "'" + UnionDatabase.LIVE_TAG + "'." + tableName;
        } else {
            String tag = ChannelUnion.getChannelTagFor(db);
            return TextUtils.isEmpty(tag) ? tableName : "'" + tag + "'." + tableName;
        }
    }

    /**
     * Deletes every database whose name contains the channel prefix, which also matches sidecar
     * names; a failure on one name is logged and the loop continues. Returns at once when the list
     * is null or empty.
     */
    public static void deleteAllChannelDbs() {
        String[] packageDbs = Globals.getInstance().databaseList();
        if (packageDbs == null || packageDbs.length <= 0) {
            return;
        }
        for (String db : packageDbs) {
            try {
                if (db.contains(CHANNEL_PREFIX)) {
                    File channelDbFile = Globals.getInstance().getDatabasePath(db);
                    deleteDatabaseFiles(channelDbFile);
                }
            } catch (Throwable t) {
                Log.errorThrowable(TAG, "deleteAllChannelDb " + db + " failed", t);
            }
        }
    }

    /**
     * Deletes the files of one channel database by its derived file name, only when the main file
     * exists; failures are logged, not thrown.
     */
    public static void deleteChannelDb(String channelName) {
        try {
            String channelDbName = ChannelDatabase.getChannelFileName(channelName);
            File channelDbFile = Globals.getInstance().getDatabasePath(channelDbName);
            if (channelDbFile.exists()) {
                deleteDatabaseFiles(channelDbFile);
            }
        } catch (Throwable t) {
            Log.errorThrowable(TAG, "deleteChannelDb " + channelName + " failed", t);
        }
    }

    // Delete the file and other files generated by sqlite
    public static boolean deleteDatabaseFiles(File file) {
        AppLogger.debug(TAG, "deleteDatabase");

        // A null file is rejected with IllegalArgumentException rather than skipped.
        if (file == null) {
            throw new IllegalArgumentException("file must not be null");
        }

        // Returns true if at least one file was removed, false when none of them existed.
        boolean deleted = false;
        deleted |= file.delete();
        // SQLite keeps rollback, shared-memory and write-ahead data beside the main file under
        // these suffixes.
        deleted |= new File(file.getPath() + "-journal").delete();
        deleted |= new File(file.getPath() + "-shm").delete();
        deleted |= new File(file.getPath() + "-wal").delete();

        File dir = file.getParentFile();
        if (dir != null) {
            // Master journal names start with the database name plus "-mj", e.g. data.sqlite-mjX1;
            // each match in the same directory is deleted.
            final String prefix = file.getName() + "-mj";
            File[] files = dir.listFiles(new FileFilter() {
                @Override
                public boolean accept(File candidate) {
                    return candidate.getName().startsWith(prefix);
                }
            });
            // listFiles returns null when the directory can't be read, so that case is skipped.
            if (files != null) {
                for (File masterJournal : files) {
                    deleted |= masterJournal.delete();
                }
            }
        }

        AppLogger.debug(TAG, "deleteDatabase end");
        return deleted;
    }

    /**
     * Identifier used in logs and status snapshots and, for the built-in and channel helpers, as
     * the ATTACH alias.
     */
    public abstract String getTag();

    /**
     * Opens the database at most once per helper: the first call creates the task and runs it
     * synchronously on the calling thread while holding lock, so concurrent callers wait and then
     * get the same future. Exceptions from getWritableDatabase are held in the future, not thrown
     * here.
     */
    public ListenableFuture<SQLiteDatabase> initData() {
        AppLogger.debug(TAG, "initData");
        synchronized (lock) {
            if (initTask == null) {
                initTask = ListenableFutureTask.create(new Callable<SQLiteDatabase>() {
                    @Override
                    public SQLiteDatabase call() throws Exception {
                        SQLiteDatabase db = getWritableDatabase();
                        // Appends a status snapshot only after a successful open; a failed open
                        // leaves dbStatus unchanged.
                        addDBStatus2();
                        return db;
                    }
                });
                initTask.run();
            }
            return initTask;
        }
    }

    public final void logDBStatus() {
        AppLogger.debug(TAG, "logDBStatus: " + dbStatus);
        Log.debug(TAG, getTag() + " Database status: " + dbStatus);
    }

    /**
     * Logs the accumulated snapshots, then the row count of each table.
     */
    public void logStatus() {
        logDBStatus();
        logTableStatus2();
    }

    public final void logTableStatus2() {
        AppLogger.debug(TAG, "logTableStatus");

        try {
            // Opens through the overridden getReadableDatabase, so the retry and recovery rules
            // apply; any failure, a recovery failure included, is logged and not rethrown.
            SQLiteDatabase db = getReadableDatabase();
            List<String> tables = CursorUtils.getTableNames(db);
            String tableStatus = "";

            for (String table : tables) {
                String countTag = table + " count(*): " + CursorUtils.countRows(db, table);
                // Produces e.g. "a count(*): 3, b count(*): 0"; the first entry gets no leading
                // separator.
                tableStatus += (TextUtils.isEmpty(tableStatus)) ? countTag : ", " + countTag;
            }
            Log.debug(TAG, getTag() + " Table status: " + tableStatus);

        } catch (Throwable t) {
            AppLogger.error(TAG, "logTableStatus", t);
            Log.errorThrowable(TAG, "logTableStatus()", t);
        }
    }

    /**
     * Builds the next snapshot from the last one: the last "==="-separated segment is parsed as
     * JSON, its count is incremented and the three flags are overwritten. Starting from null, the
     * first call yields {"count":"1",...} and the second appends "===" plus a copy with count "2".
     * Values are stored as strings.
     */
    public void addDBStatus2() {
        AppLogger.debug(TAG, "addDBStatus");

        String tag = getTag();
        try {
            String[] dbStatusArray = !TextUtils.isEmpty(dbStatus) ? dbStatus.split("===") : new String[0];
            JSONObject jsonObject = (dbStatusArray.length > 0) ? new JSONObject(dbStatusArray[dbStatusArray.length - 1]) : new JSONObject();
            int count = !TextUtils.isEmpty(jsonObject.optString("count")) ? Integer.parseInt(jsonObject.optString("count")) : 0;
            jsonObject.put("count", count + 1 + "");
            jsonObject.put("isNewCreate", isNewCreate + "");
            jsonObject.put("isCreateSuccess", isCreateSuccess + "");
            jsonObject.put("isOpenSuccess", isOpenSuccess + "");

            dbStatus = !TextUtils.isEmpty(dbStatus) ? dbStatus + "===" + jsonObject : jsonObject.toString();
        } catch (Throwable t) {
            // A malformed last segment or a non-numeric count lands here; dbStatus then keeps its
            // previous value.
            AppLogger.error(TAG, "addDBStatus", t);
            logger.setString(tag, "");
            Log.errorThrowable(TAG, "addDBStatus()", t);
        }
    }

    /**
     * Deletes the database files and marks the helper as new, so the next open runs onCreate and a
     * constructData failure there is tolerated; also turns off the test upgrade failure so
     * recovery can reopen.
     */
    public void clearData() {
        AppLogger.debug(TAG, "clearData");

        forceUpgradeFailure = false;
        isNewCreate = true;
        deleteDatabase();

        AppLogger.debug(TAG, "clearData end");
    }

    @Override
    public SQLiteDatabase getReadableDatabase() {
        // Serialises opening per helper; the union helpers' close methods are synchronized on the
        // same monitor.
        synchronized (this) {
            // Debuggable builds log a stack trace, without throwing, when the database is opened
            // on the main thread.
            if (PfCommons.isDebuggable() && ThreadChecks.isMainThread()) {
                Log.errorThrowable(TAG, "Access database on main thread!!", new NotAnError());
            }

            try {
                // Throwing inside the try routes the simulated failure through the same recovery
                // as a real one.
                if (forceUpgradeFailure) {
                    throw new DBUpgradeException(new Throwable("test upgrade failed!"));
                }
                return super.getReadableDatabase();
            } catch (Throwable readThrowable) {
                AppLogger.error(TAG, "getReadableDatabase error", readThrowable);
                // Closes any half-open connection before recovery deletes or replaces files.
                this.close();
                // Debug builds repair the files for a later attempt but surface the first error
                // instead of retrying.
                if (DebugFlags.isDebug()) {
                    recoverFromError();
                    throw readThrowable;
                }
                // Recovery is attempted once per helper instance; after that each failure is
                // rethrown as is.
                if (retried) {
                    Log.wtf(TAG, "Database " + getTag() + " still failed to open or create even have a retry.", readThrowable);
                    throw readThrowable;
                }
                retried = true;
                Log.errorThrowable(TAG, "getReadableDatabase 1st time error", readThrowable);
                // Single-file and built-in helpers delete or re-import their files here; the union
                // helpers do nothing, so their retry reopens the same state.
                recoverFromError();
                try {
                    // The second failure closes the connection, is logged and propagates; retried
                    // stays true.
                    return super.getReadableDatabase();
                } catch (Throwable fatalThrowable) {
                    this.close();
                    Log.errorThrowable(TAG, "getReadableDatabase 2nd time error", fatalThrowable);
                    throw Exceptions.propagate(fatalThrowable);
                }
            }
        }
    }

    @Override
    public SQLiteDatabase getWritableDatabase() {
        synchronized (this) {
            if (PfCommons.isDebuggable() && ThreadChecks.isMainThread()) {
                Log.errorThrowable(TAG, "Access database on main thread!!", new NotAnError());
            }

            try {
                if (forceUpgradeFailure) {
                    throw new DBUpgradeException(new Throwable("test upgrade failed!"));
                }
                return super.getWritableDatabase();
            } catch (Throwable writeThrowable) {
                AppLogger.error(TAG, "getWritableDatabase error", writeThrowable);
                this.close();
                if (retried) {
                    Log.wtf(TAG, "Database " + getTag() + "still failed to open or create even have a retry.", writeThrowable);
                    throw writeThrowable;
                }
                retried = true;
                Log.errorThrowable(TAG, "getWritableDatabase 1st time error", writeThrowable);
                recoverFromError();
                try {
                    return super.getWritableDatabase();
                } catch (Throwable fatalThrowable) {
                    this.close();
                    Log.errorThrowable(TAG, "getWritableDatabase 2nd time error", fatalThrowable);
                    throw Exceptions.propagate(fatalThrowable);
                }
            }
        }
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        AppLogger.debug(TAG, "onCreate");

        isNewCreate = true;
        isCreateSuccess = false;

        TraceSection traceOnCreate = TraceSections.beginSection(TAG, " - DatabaseOpenHelper - onCreate - " + getDatabaseName());

        TraceSection traceBeginTransaction = TraceSections.beginSection(TAG, " - DatabaseOpenHelper db.beginTransaction");
        db.beginTransaction();
        traceBeginTransaction.close();

        try {
            Log.info(TAG, "database " + getTag() + " creating schema");
            TraceSection traceCreateSchema = TraceSections.beginSection(TAG, " - DatabaseOpenHelper createSchema");
            createSchema(db);
            traceCreateSchema.close();
            TraceSection traceSetTransactionSuccessful = TraceSections.beginSection(TAG, " - DatabaseOpenHelper db.setTransactionSuccessful");
            db.setTransactionSuccessful();
            traceSetTransactionSuccessful.close();
        } finally {
            Log.info(TAG, "end transaction");
            TraceSection traceEndTransaction = TraceSections.beginSection(TAG, " - DatabaseOpenHelper db.endTransaction");
            db.endTransaction();
            traceEndTransaction.close();
        }

        traceOnCreate.close();

        isCreateSuccess = true;
        AppLogger.debug(TAG, "onCreate end");
    }

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        AppLogger.debug(TAG, "onDowngrade");

        Log.warn(TAG,
                "Downgrading database from version " + oldVersion + " to "
                        + newVersion + ", which will destroy all old data");

        deleteDatabase();
    }

    @Override
    public void onOpen(SQLiteDatabase db) {
        AppLogger.debug(TAG, "onOpen");
        TraceSection traceOnOpen = TraceSections.beginSection(TAG, " - DatabaseOpenHelper - onOpen - " + getDatabaseName());

        Log.info(TAG, "Open database: " + getTag());

        TraceSection traceSuperOnOpen = TraceSections.beginSection(TAG, " - onOpen - super.onOpen");
        super.onOpen(db);
        traceSuperOnOpen.close();

        try {
            TraceSection traceConstructData = TraceSections.beginSection(TAG, " - onOpen - constructData");
            constructData(db);
            traceConstructData.close();
            isOpenSuccess = true;
        } catch (DataConstructException e) {
            Log.errorThrowable(TAG, "constructData failed", e);
            throw e;
        } catch (Throwable t) {
            Log.errorThrowable(TAG, "", t);
            if (!isNewCreate) {
                throw new DataConstructException(t);
            }
            if (DebugFlags.isDebug()) {
                throw t;
            }
        }

        traceOnOpen.close();
        AppLogger.debug(TAG, "onOpen end");
    }

    /**
     * Called from onOpen on each open; the union helpers attach files and create views here, the
     * other helpers do nothing.
     */
    public abstract void constructData(SQLiteDatabase db);

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        AppLogger.debug(TAG, "onUpgrade");

        Log.warn(TAG,
                "Upgrading database from version " + oldVersion + " to "
                        + newVersion + ", which will destroy all old data");

        db.beginTransaction();
        Log.info(TAG, "updating schema begin transaction");
        try {
            for (DatabaseUpgradeHelper.UpgradeStep step : DatabaseUpgradeHelper.getUpgradeSteps()) {
                int targetDatabaseVersion = step.getVersion();
                if (oldVersion < targetDatabaseVersion && targetDatabaseVersion <= newVersion) {
                    step.upgrade(db);
                }
            }
            db.setTransactionSuccessful();
        } catch (Throwable t) {
            throw new DBUpgradeException(t);
        } finally {
            Log.info(TAG, "updating schema end transaction");
            db.endTransaction();
        }
        Log.info(TAG, "Upgrading done.");
    }

    /**
     * Called from onCreate inside a transaction; it must create every table a fresh file needs.
     */
    public abstract void createSchema(SQLiteDatabase db);

    /**
     * Called by the open methods after the first failure, with the connection already closed, to
     * put the files into a state the retry can open.
     */
    public abstract void recoverFromError();

    public void deleteDatabase() {
        AppLogger.debug(TAG, "deleteDatabase");

        File file = getDatabaseFile();
        Log.info(TAG, "Delete " + getTag() + " database file!");
        deleteDatabaseFiles(file);

        AppLogger.debug(TAG, "deleteDatabase end");
    }

    /**
     * Resolves the helper's file name against the app's database directory.
     */
    public File getDatabaseFile() {
        return Globals.getInstance().getDatabasePath(getDatabaseName());
    }

    /**
     * Export database into an external folder
     */
    public void export() {
        AppLogger.debug(TAG, "export");
        File dir = PfCommons.getAppContext().getExternalFilesDir(null);
        exportTo(dir);
    }

    /**
     * Export database into a specific folder
     *
     * @param dir The destination folder
     */
    public void exportTo(File dir) {
        AppLogger.debug(TAG, "exportTo");

        // VACUUM rewrites the file compactly before the raw copy; an open or VACUUM failure is not
        // caught and propagates to the caller.
        getWritableDatabase().execSQL("VACUUM");

        InputStream in = null;
        FileOutputStream out = null;
        try {
            File dbFile = Globals.getInstance().getDatabasePath(getDatabaseName());
            // Copies the main file under its own name into dir, overwriting an earlier export;
            // sidecar files are not copied, and a missing file or a copy failure only logs.
            if (dbFile.exists()) {
                File exportFile = new File(dir, dbFile.getName());
                in = new FileInputStream(dbFile);
                out = new FileOutputStream(exportFile);
                IO.copy(in, out);
            }
        } catch (Throwable t) {
            Log.errorThrowable(TAG, "Can't export databases", t);
        } finally {
            IO.closeQuietly(in, out);
        }
    }

    /**
     * Each constructor posts the instance to the main looper, so run() executes on the main thread
     * once per constructed exception, whether or not it is later caught.
     */
    public static abstract class DBException extends SQLiteException implements Runnable {
        public DBException(String error) {
            super(error);
            new Handler(Looper.getMainLooper()).post(this);
        }

        public DBException(String error, Throwable cause) {
            super(error, cause);
            new Handler(Looper.getMainLooper()).post(this);
        }
    }

    public static class DataConstructException extends DBException {
        private final String message;

        /**
         * The toast text mentions integrity only when the cause is a DBNotIntegrityException.
         */
        public DataConstructException(Throwable t) {
            super("Database data construct failed!", t);
            if (t instanceof DBNotIntegrityException) {
                message = "Database data construct failed! "
                        + "Database isn't integrity!";
            } else {
                message = "Database data construct failed!";
            }
        }

        @Override
        public void run() {
            ToastUtils.show(message);
        }
    }

    public static class DBUpgradeException extends DBException {
        public DBUpgradeException(Throwable t) {
            super("Database table upgrade failed!", t);
        }

        @Override
        public void run() {
            if (TestConfigHelper.getInstance().isTestUpgradeFailed()) {
                ToastUtils.show("Database table upgrade failed!");
            }
        }
    }

    /**
     * Thrown from onOpen when the integrity check fails; its run() does nothing, and when a union
     * helper's ensureInit throws it, it is wrapped in DataConstructException to show a toast.
     */
    public static class DBNotIntegrityException extends DBException {
        public DBNotIntegrityException() {
            super("Database isn't integrity!");
        }

        @Override
        public void run() {
        }
    }

    /**
     * A single-file database per channel, stored under CHANNEL_PREFIX + channel name + ".sqlite"
     * and tagged "Channel_" + name; for channel abc the tag is Channel_abc, which is also its
     * ATTACH alias in ChannelUnion. Forced integrity failure starts disabled.
     */
    public static final class ChannelDatabase extends SingleFileDatabase {
        public final String channelName;

        public ChannelDatabase(@NonNull Context context, @NonNull String channelName) {
            super(context, channelFileNameOf(channelName), null, false);
            this.channelName = Objects.requireNonNull(channelName);
        }

        public static String getChannelFileName(String channelName) {
            return channelFileNameOf(channelName);
        }

        public static String channelFileNameOf(String channelName) {
            return CHANNEL_PREFIX + channelName + ".sqlite";
        }

        public static String getChannelTag(String channelName) {
            return "Channel_" + channelName;
        }

        /**
         * Returns channel's global-unique tag id.
         */
        @Override
        public String getTag() {
            return getChannelTag(channelName);
        }
    }

    /**
     * A writable database whose schema is every Contract table with its indexes. Recovery deletes
     * its files so the retry recreates them through onCreate; opening verifies SQLite integrity
     * and throws DBNotIntegrityException on failure, which also leads to that recovery.
     */
    public abstract static class SingleFileDatabase extends DatabaseOpenHelper {
        /**
         * Test switch: when true, the next open fails the integrity check once and the switch is
         * cleared.
         */
        public boolean forceIntegrityFailure;

        public SingleFileDatabase(Context context, String name, @Nullable DatabaseErrorHandler errorHandler, boolean forceIntegrityFailure) {
            super(context, name, errorHandler);
            this.forceIntegrityFailure = forceIntegrityFailure;
        }

        @Override
        public void recoverFromError() {
            AppLogger.debug(TAG, getTag() + " onError");
            clearData();
        }

        @Override
        public void constructData(SQLiteDatabase db) {
        }

        @Override
        public void createSchema(SQLiteDatabase db) {
            AppLogger.debug(TAG, getTag() + " createSchema");

            // Each table's CREATE TABLE runs before its index statements, since an index needs its
            // table.
            for (Contract.DatabaseTable dataTable : Contract.DatabaseTable.values()) {
                db.execSQL(dataTable.createTableCommand);
                Collection<String> indexCommands = dataTable.createIndexCommand;
                for (String indexCommand : indexCommands) {
                    db.execSQL(indexCommand);
                }
            }

            AppLogger.debug(TAG, getTag() + " createSchema end");
        }

        @Override
        public void onOpen(SQLiteDatabase db) {
            AppLogger.debug(TAG, getTag() + " onOpen");
            super.onOpen(db);

            if (forceIntegrityFailure) {
                forceIntegrityFailure = false;
                throw new DBNotIntegrityException();
            }

            if (!db.isDatabaseIntegrityOk()) {
                throw new DBNotIntegrityException();
            }

            AppLogger.debug(TAG, getTag() + " onOpen end");
        }
    }

    /**
     * Holds a copy of a database shipped in the app's assets. The file is copied again when it is
     * missing, outdated or corrupted; schema creation is empty and upgrade is refused, and
     * recovery replaces the file with a fresh copy.
     */
    public static final class BuiltInDatabase extends DatabaseOpenHelper {
        /**
         * Set from test configuration to fail the integrity check on the first open only.
         */
        public boolean integrityCheckPending
                = TestConfigHelper.getInstance().getTestDbIntegrity() == TestConfigHelper.DBIntegrity.BUILT_IN;

        public BuiltInDatabase(Context context) {
            super(context, BUILT_IN_DB, new DatabaseErrorHandler() {
                public final DatabaseErrorHandler defaultHandler = new DefaultDatabaseErrorHandler();

                @Override
                public void onCorruption(SQLiteDatabase dbObj) {
                    AppLogger.debug(TAG, "BuiltIn#onCorruption() start");
                    defaultHandler.onCorruption(dbObj);
                    QuickLaunchPreferenceHelper.setBuiltInContentVersion(0);
                    reimportBuiltIn();
                    AppLogger.debug(TAG, "BuiltIn#onCorruption() end");
                }
            });
        }

        @Override
        public ListenableFuture<SQLiteDatabase> initData() {
            AppLogger.debug(TAG, "initData");
            ListenableFutureTask<Void> task = ListenableFutureTask.create(new Callable<Void>() {
                @Override
                public Void call() {
                    AppLogger.debug(TAG, "call");
                    if (!getDatabaseFile().exists() || needsRebuild()) {
                        reimportBuiltIn();
                    } else {
                        if (TemplateUtils.isDatabaseUpdateRequired()) {
                            clearData();
                            reimportBuiltIn();
                        }
                    }
                    return null;
                }
            });
            task.run();

            // The open starts only after the file check completes; an exception from the check is
            // held by task rather than thrown here.
            return ChainedFuture.wrap(task).transformAsync(new AsyncFunction<Void, SQLiteDatabase>() {
                @Override
                public ListenableFuture<SQLiteDatabase> apply(Void input) {
                    AppLogger.debug(TAG, "apply");
                    return BuiltInDatabase.super.initData();
                }
            });
        }

        public static void reimportBuiltIn() {
            importBuiltinDatabaseFile();
        }

        @Override
        public void recoverFromError() {
            AppLogger.debug(TAG, "onError");
            clearData();
            importBuiltinDatabaseFile();
        }

        @Override
        public void clearData() {
            AppLogger.debug(TAG, "clearData");
            super.clearData();
            QuickLaunchPreferenceHelper.setBuiltInContentVersion(0);
        }

        /**
         * Deletes the old file and its sidecars, copies the asset makeup/<BUILT_IN_DB> to the
         * database path, and only then records the pack version. A failed copy propagates and
         * leaves the recorded version unchanged.
         */
        public static void importBuiltinDatabaseFile() {
            AppLogger.debug(TAG, "importBuiltinDatabaseFile");

            File targetDBFile = Globals.getInstance().getDatabasePath(BUILT_IN_DB);

            deleteDatabaseFiles(targetDBFile);

            targetDBFile.getParentFile().mkdirs();
            Log.info(TAG, "importBuiltinDatabaseFile Target: " + targetDBFile.getPath());

            InputStream in = null;
            FileOutputStream out = null;

            try {
                final String assetPath = "makeup" + "/" + BUILT_IN_DB;
                in = AssetUtils2.open(Globals.getInstance(), assetPath);
                out = new FileOutputStream(targetDBFile);
                IO.copy(in, out);

                QuickLaunchPreferenceHelper.setBuiltInContentVersion(TemplateConsts.parseIntOrMinusOne(TEMPLATE_PACK_VERSION));
                Log.info(TAG, "copy default database successfully!");

            } catch (Throwable t) {
                throw Exceptions.propagate(t);
            } finally {
                IO.closeQuietly(in, out);
            }

            AppLogger.debug(TAG, "importBuiltinDatabaseFile end");
        }

        @Override
        public String getTag() {
            return "BuiltIn";
        }

        @Override
        public void constructData(SQLiteDatabase db) {
        }

        @Override
        public void createSchema(SQLiteDatabase db) {
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            throw new IllegalStateException("Built-in DB is out-of-date.");
        }

        @Override
        public void onOpen(SQLiteDatabase db) {
            AppLogger.debug(TAG, "onOpen");
            super.onOpen(db);

            if (integrityCheckPending) {
                integrityCheckPending = false;
                throw new DBNotIntegrityException();
            }

            if (!db.isDatabaseIntegrityOk()) {
                throw new DBNotIntegrityException();
            }

            AppLogger.debug(TAG, "onOpen end");
        }
    }

    /**
     * The writable single-file database that UnionDatabase attaches under the alias "Live"; its
     * integrity test switch comes from test configuration.
     */
    public static final class LiveDatabase extends SingleFileDatabase {
        public LiveDatabase(Context context) {
            super(context, LIVE_DB, null,
                    TestConfigHelper.getInstance().getTestDbIntegrity() == TestConfigHelper.DBIntegrity.LIVE);
        }

        @Override
        public String getTag() {
            return "Live";
        }
    }

    /**
     * In-memory connection that attaches the built-in and live files and hides each contract table
     * name behind a TEMP view over both, with the live query first. INSTANCE is built when the
     * class is first used; initData then moves legacy live files, opens the in-memory database on
     * a pool thread, and constructData waits for both member helpers before attaching.
     */
    public static class UnionDatabase extends DatabaseOpenHelper {
        public static final UnionDatabase INSTANCE;

        /**
         * Used as ATTACH aliases; BUILT_IN_TAG equals BuiltInDatabase's tag, which lets
         * ChannelUnion.hasAttached find the built-in file attached under that tag.
         */
        private static final String BUILT_IN_TAG = "BuiltIn";
        private static final String LIVE_TAG = "Live";

        public final BuiltInDatabase builtIn;
        public final LiveDatabase live;
        /**
         * Set during initData when a legacy file exists and no live file does;
         * updateAfterViewCreated then rebuilds pattern lookup rows. It is set before the move, so
         * it stays true even if the move fails and the files are deleted.
         */
        public boolean migrateLive;

        static {
            TraceSection traceConstruct = TraceSections.beginSection(TAG, " - construct Union INSTANCE");
            INSTANCE = new UnionDatabase(Globals.getInstance());
            traceConstruct.close();
        }

        public UnionDatabase(Context context) {
            // A null name makes the union connection in-memory, so onCreate and constructData run
            // on every open and isNewCreate stays true.
            super(context, null, null);
            builtIn = new BuiltInDatabase(context);
            live = new LiveDatabase(context);

            forceUpgradeFailure = false;
            isNewCreate = true;
        }

        @Override
        public ListenableFuture<SQLiteDatabase> initData() {
            AppLogger.debug(TAG, "Union initData");

            synchronized (lock) {
                if (initTask == null) {
                    initTask = ListenableFutureTask.create(new Callable<SQLiteDatabase>() {
                        @Override
                        public SQLiteDatabase call() throws Exception {
                            TraceSection traceInitData = TraceSections.beginSection(TAG, " - Database - DatabaseOpenHelper.Union.INSTANCE.initData");

                            migrateLiveData2();
                            SQLiteDatabase db = getWritableDatabase();
                            traceInitData.close();
                            addDBStatus2();
                            return db;
                        }

                        public void migrateLiveData2() {
                            // Moves the legacy file and its sidecars to the live helper's names,
                            // main file last. A missing source counts as moved, so only a failed
                            // rename aborts; then every legacy and live file with these suffixes
                            // is deleted, leaving the live helper to start empty.
                            File originalTemplateDb = databaseFileFor("youmakeup.sqlite");
                            migrateLive = originalTemplateDb.exists() && !live.getDatabaseFile().exists();
                            if (!migrateLive) {
                                return;
                            }
                            List<String> suffixes = Arrays.asList("-journal", "-wal", "-shm", "");
                            try {
                                for (String suffix : suffixes) {
                                    if (!migrateFile("youmakeup.sqlite" + suffix, live.getDatabaseName() + suffix)) {
                                        throw new IOException();
                                    }
                                }
                                Log.debug(TAG, "migrateLiveData() OK");

                            } catch (Throwable t) {
                                Log.wtf(TAG, "migrateLiveData() fail", t);
                                for (String suffix : suffixes) {
                                    //noinspection ResultOfMethodCallIgnored
                                    databaseFileFor("youmakeup.sqlite" + suffix).delete();
                                    //noinspection ResultOfMethodCallIgnored
                                    databaseFileFor(live.getDatabaseName() + suffix).delete();
                                }
                            }
                        }

                        public boolean migrateFile(String from, String to) {
                            File f = databaseFileFor(from);
                            // Returns true when there is nothing to move or the rename succeeded;
                            // renameTo reports failure as false rather than throwing.
                            return !f.exists() || f.renameTo(databaseFileFor(to));
                        }

                        public File databaseFileFor(String baseName) {
                            return Globals.getInstance().getDatabasePath(baseName);
                        }
                    });
                    AsyncTask.THREAD_POOL_EXECUTOR.execute(initTask);
                }

                return initTask;
            }
        }

        @Override
        public String getTag() {
            return "Union";
        }

        @Override
        public void logStatus() {
            AppLogger.debug(TAG, "Union logStatus");

            builtIn.logStatus();
            live.logStatus();
            super.logStatus();
        }

        @Override
        public void clearData() {
            AppLogger.debug(TAG, "Union clearData");
            live.clearData();
        }

        @Override
        public void constructData(SQLiteDatabase db) {
            AppLogger.debug(TAG, "Union constructData");
            try {
                ensureInit();
            } catch (DBNotIntegrityException e) {
                throw new DataConstructException(e);
            }
            attachDatabase(db, BUILT_IN_DB, BUILT_IN_TAG);
            attachDatabase(db, LIVE_DB, LIVE_TAG);
            for (Contract.DatabaseTable dataTable : Contract.DatabaseTable.values()) {
                createUnionView(db, dataTable.tableName);
            }

            // Template setup and data fixes run in one transaction against the views and attached
            // tables.
            CursorUtils.runInTransaction(db, new Runnable() {
                @Override
                public void run() {
                    AppLogger.debug(TAG, "Union updateAfterViewCreated");
                    UnionDatabase.this.updateAfterViewCreated(db);
                }
            });
        }

        @Override
        public synchronized void close() {
            AppLogger.debug(TAG, "Union close");
            builtIn.close();
            live.close();
            super.close();
        }

        /**
         * Initialises templates on every open, updates them when either template check asks for
         * it, rebuilds pattern lookups after a live migration, and restores downloaded templates
         * from the makeup download folder when the live file was newly created.
         */
        public void updateAfterViewCreated(SQLiteDatabase db) {
            AppLogger.debug(TAG, "Union updateAfterViewCreated");
            TemplateUtils.initTemplates(db);
            if (TemplateUtils.isDatabaseUpdateRequired() || TemplateUtils.isTemplateVersionUpgraded()) {
                TemplateUtils.updateTemplates(db);
            }
            if (migrateLive) {
                refreshLiveData(db);
            }
            if (live.isNewCreate) {
                PanelDataCenter.restoreDownloadTemplates2(db, DownloadFolderHelper.getDownloadFolder() + "/makeup");
            }

            AppLogger.debug(TAG, "Union updateAfterViewCreated end");
        }

        /**
         * Reads all pattern lookup rows, deletes default rows through
         * PanelDataCenter.deleteAllDefault, then inserts from the earlier read only rows whose
         * pattern and palette both still exist; for three rows read where one palette is missing,
         * two are inserted.
         */
        public static void refreshLiveData(SQLiteDatabase db) {
            AppLogger.debug(TAG, "Union refreshLiveData");

            Collection<PatternData> patterns = PatternLookup.queryAll(db);
            PanelDataCenter.deleteAllDefault(db);

            for (PatternData pattern : patterns) {
                if (PatternRepository.hasPattern(db, pattern.getPatternGuid()) && PaletteRepository.hasPalette(db, pattern.getPaletteGuid())) {
                    PatternLookup.insert(db, pattern);
                }
            }
            AppLogger.debug(TAG, "Union refreshLiveData end");
        }

        /**
         * Blocks the calling thread, uninterruptibly, until the built-in and then the live helper
         * have opened.
         */
        public void ensureInit() {
            AppLogger.debug(TAG, "Union ensureInit");
            FutureCallbacks.getUninterruptiblyOrThrow(builtIn.initData());
            FutureCallbacks.getUninterruptiblyOrThrow(live.initData());
        }

        @Override
        public void recoverFromError() {
        }

        @Override
        public void createSchema(SQLiteDatabase db) {
        }

        @Override
        public void export() {
            AppLogger.debug(TAG, "Union export");
            builtIn.export();
            live.export();
        }

        public static void attachDatabase(SQLiteDatabase db, String fileName, String attachedTag) {
            AppLogger.debug(TAG, "Union attachDatabase");
            // Quotes the full path and alias in single quotes, e.g. ATTACH DATABASE
            // '/data/.../x.sqlite' AS 'Live'.
            db.execSQL("ATTACH DATABASE '" + Globals.getInstance().getDatabasePath(fileName) + "' AS '" + attachedTag + "'");
        }

        /**
         * For table t: CREATE TEMP VIEW 't' AS SELECT * FROM 'Live'.'t' UNION ALL SELECT * FROM
         * 'BuiltIn'.'t'. SQLite looks up unqualified names in the temp schema first, so plain
         * queries read the view; UNION ALL keeps duplicate rows, and both tables need the same
         * column count.
         */
        public static void createUnionView(SQLiteDatabase db, String tableName) {
            AppLogger.debug(TAG, "Union createView " + tableName);
            db.execSQL("CREATE TEMP VIEW '" + tableName + "' AS "
                    + selectAllFromAttached(LIVE_TAG, tableName) + " UNION ALL "
                    + selectAllFromAttached(BUILT_IN_TAG, tableName));
        }

        public static String selectAllFromAttached(String attachedName, String tableName) {
            return "SELECT * FROM '" + attachedName + "'.'" + tableName + "'";
        }

        public DatabaseOpenHelper getLiveHelper() {
            return live;
        }
    }

    /**
     * In-memory connection pairing the built-in file with one channel file, exposed through TEMP
     * views with the channel query first. The static instance holds the current channel union
     * under lock2; switching channels closes the old union and starts the new one's initialisation
     * on a pool thread.
     */
    public static class ChannelUnion extends DatabaseOpenHelper {
        /**
         * Guards the static instance; separate from each helper's own lock, which guards initTask.
         */
        public final static Object lock2 = new Object();
        public static @Nullable ChannelUnion instance;

        public final BuiltInDatabase builtIn;
        public final ChannelDatabase channel;
        public final String channelName;

        public ChannelUnion(Context context, @NonNull String channelName) {
            super(context, null, null);
            builtIn = new BuiltInDatabase(context);
            channel = new ChannelDatabase(context, channelName);
            this.channelName = channelName;

            forceUpgradeFailure = false;
            isNewCreate = true;
        }

        /**
         * Returns the current channel's tag if it is attached to db.
         * Returns empty string otherwise.
         */
        public static String getCurrentChannelTag(SQLiteDatabase db) {
            // Holding lock2 keeps instance from being replaced between the attachment check and
            // reading its tag.
            synchronized (lock2) {
                return (isCurrentChannelAttached(db)) ? instance.channel.getTag() : "";
            }
        }

        @Override
        public String getTag() {
            // Unlike the channel helper's tag, this one is not used as an ATTACH alias.
            return "ChannelUnion" + channelName;
        }

        public static boolean isCurrentChannel(@NonNull String channelName) {
            // Reads instance without lock2; getOrCreateChannel calls it while holding the lock.
            return instance != null && TextUtils.equals(instance.channelName, channelName);
        }

        public static String getChannelTagFor(SQLiteDatabase db) {
            return getCurrentChannelTag(db);
        }

        /**
         * Returns the channel union for the channel, closing and replacing an earlier instance of another channel.
         */
        public static ChannelUnion getOrCreateChannel(@NonNull String channelName) {
            // The same channel name returns the existing union without re-initialising; a
            // different name closes the old one first. initData only starts work, so the returned
            // union may still be opening.
            synchronized (lock2) {
                if (isCurrentChannel(channelName)) {
                    return instance;
                }

                if (instance != null) {
                    instance.close();
                }

                instance = new ChannelUnion(PfCommons.getAppContext(), channelName);
                instance.initData();
                return instance;
            }
        }

        public static boolean isCurrentChannelAttached(SQLiteDatabase db) {
            // True only when this connection has the current channel's tag and the built-in alias
            // attached; a connection attached to an earlier channel reports false.
            return instance != null && hasAttached(db, instance.channel.getTag());
        }

        public static boolean hasAttached(SQLiteDatabase db, String db2Name) {
            List<Pair<String, String>> dbs = db.getAttachedDbs();
            Collection<String> dbNames = new ArrayList<>();

            for (Pair<String, String> dbInfo : dbs) {
                dbNames.add(dbInfo.first);
            }

            // BUILT_IN_TAG matches because constructData attaches the built-in file under
            // builtIn.getTag(), the same string.
            return dbNames.contains(UnionDatabase.BUILT_IN_TAG) &&
                    dbNames.contains(db2Name);
        }

        @Override
        public ListenableFuture<SQLiteDatabase> initData() {
            AppLogger.debug(TAG, getTag() + " initData");

            synchronized (lock) {
                if (initTask == null) {
                    initTask = ListenableFutureTask.create(this::initChannelData);
                    AsyncTask.THREAD_POOL_EXECUTOR.execute(initTask);
                }

                return initTask;
            }
        }

        private SQLiteDatabase initChannelData() throws Exception{
            TraceSection traceInitData = TraceSections.beginSection(TAG, " - Database - DatabaseOpenHelper.ChannelUnion.initData");
            SQLiteDatabase db = getWritableDatabase();
            traceInitData.close();
            addDBStatus2();
            return db;
        }

        @Override
        public void clearData() {
            AppLogger.debug(TAG, getTag() + " clearData");
            channel.clearData();
        }

        @Override
        public void constructData(SQLiteDatabase db) {
            AppLogger.debug(TAG, getTag() + " constructData");
            try {
                ensureInit();
            } catch (DBNotIntegrityException e) {
                throw new DataConstructException(e);
            }
            attachDatabase(db, builtIn.getDatabaseName(), builtIn.getTag());
            attachDatabase(db, channel.getDatabaseName(), channel.getTag());
            for (Contract.DatabaseTable dataTable : Contract.DatabaseTable.values()) {
                createChannelView(db, dataTable.tableName);
            }
        }

        @Override
        public synchronized void close() {
            AppLogger.debug(TAG, getTag() + " close");
            builtIn.close();
            channel.close();
            super.close();
        }

        public void ensureInit() {
            AppLogger.debug(TAG, getTag() + " ensureInit");
            FutureCallbacks.getUninterruptiblyOrThrow(builtIn.initData());
            FutureCallbacks.getUninterruptiblyOrThrow(channel.initData());
        }

        @Override
        public void recoverFromError() {
        }

        @Override
        public void createSchema(SQLiteDatabase db) {
        }

        /**
         * Same statement as UnionDatabase.attachDatabase; only the log line differs.
         */
        public static void attachDatabase(SQLiteDatabase db, String fileName, String attachedTag) {
            AppLogger.debug(TAG, attachedTag + " attachDatabase");
            db.execSQL("ATTACH DATABASE '" + Globals.getInstance().getDatabasePath(fileName) + "' AS '" + attachedTag + "'");
        }

        /**
         * For channel abc and table t, the view reads 'Channel_abc'.'t' and then 'BuiltIn'.'t'.
         */
        public final void createChannelView(SQLiteDatabase db, String tableName) {
            AppLogger.debug(TAG, getTag() + " " + tableName + " createView");
            db.execSQL("CREATE TEMP VIEW '" + tableName + "' AS "
                    + selectAllFrom(channel.getTag(), tableName) + " UNION ALL "
                    + selectAllFrom(builtIn.getTag(), tableName));
        }

        public static String selectAllFrom(String attachedName, String tableName) {
            return "SELECT * FROM '" + attachedName + "'.'" + tableName + "'";
        }
    }
}
