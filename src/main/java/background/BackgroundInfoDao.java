/*
 * Maps BackgroundInfo to rows of the BackgruondInfo table and runs its queries. Rows are
 * soft-deleted through the isDeleted flag, stored as 0 or 1, and most reads filter on it;
 * deleteByGuids is the only hard delete. Every query method checks that it runs on a worker
 * thread, catches any failure, logs it, and returns an empty list or false, so callers cannot tell
 * an error from an empty result. Rows read back always build a BackgroundInfo without the
 * live-to-edit mark.
 */
package background;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import androidx.annotation.NonNull;
import androidx.annotation.WorkerThread;

import app.content.dao.CursorUtils;
import app.database2.DatabaseTable;
import app.ids.YmkDatabase;
import app.threading.ThreadChecks;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.database.ymk.Contract;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.database.ymk.background.BackgroundUsageType;

import com.pf.common.io.IO;
import com.pf.common.utility.Log;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;

public final class BackgroundInfoDao extends DatabaseTable<BackgroundInfo> {
    public static final BackgroundInfoDao INSTANCE = new BackgroundInfoDao();

    public BackgroundInfoDao() {
        super("BackgruondInfoDao", "BackgruondInfo", Contract.BackgroundInfoTable.columns);
    }

    @NonNull
    @Override
    public BackgroundInfo readRow(@NonNull Cursor cursor) {
        String guid = getString(cursor, "guid");
        String usageType = getString(cursor, "usageType");
        String expiredDate = getString(cursor, "expiredDate");
        String rootFolder = getString(cursor, "rootFolder");
        int version = getInt(cursor, "version");
        String data = getString(cursor, "data");
        // Any non-zero value counts as deleted, matching the isDeleted!=0 filter in
        // getDeletedRecords.
        boolean isDeleted = getInt(cursor, "isDeleted") != 0;

        return BackgroundInfo.builder()
                .setGuid(guid)
                .setUsageType(BackgroundUsageType.as(usageType))
                .setExpiredDate(expiredDate)
                .setRootFolder(rootFolder)
                .setVersion(version)
                .setData(data)
                .setDeleted(isDeleted)
                .build();
    }

    @WorkerThread
    @NonNull
    public List<BackgroundInfo> getBackgrounds(@NonNull SQLiteDatabase database, boolean queryNotDeletedRecordsOnly) {
        ThreadChecks.assertWorkerThread();
        Cursor cursor = null;
        try {
            String selection = "";
            if (queryNotDeletedRecordsOnly) {
                // Only records not marked as deleted
                selection += "isDeleted=0";
            }
            cursor = database.query(true, tableName, columns, selection, null, null, null, null, null);
            return readAll(cursor);
        } catch (Throwable t) {
            Log.errorThrowable("BackgruondInfoDao", "[getBackgrounds] failed." +
                    " queryNotDeletedRecordsOnly=" + queryNotDeletedRecordsOnly, t);
        } finally {
            IO.closeQuietly(cursor);
        }
        return Collections.emptyList();
    }

    @WorkerThread
    @NonNull
    public List<BackgroundInfo> getByGuids(@NonNull SQLiteDatabase database, @NonNull Iterable<String> guids) {
        ThreadChecks.assertWorkerThread();
        Objects.requireNonNull(guids);

        Cursor cursor = null;
        try {
            String whereClause = "guid" + CursorUtils.inClause(guids);
            String selection = whereClause + "AND isDeleted=0";

            cursor = database.query(true, tableName, columns, selection, null, null, null, null, null);
            return readAll(cursor);
        } catch (Throwable t) {
            Log.errorThrowable("BackgruondInfoDao", "[getByBackgruondGuids] failed." +
                    " guids=" + guids, t);
        } finally {
            IO.closeQuietly(cursor);
        }
        return Collections.emptyList();
    }

    @WorkerThread
    public boolean exists(@NonNull SQLiteDatabase database, @NonNull String guid, boolean includeDeleted) {
        ThreadChecks.assertWorkerThread();
        Objects.requireNonNull(guid);

        Cursor cursor = null;
        try {
            String query = "SELECT COUNT(*) FROM " + tableName + " WHERE " +
                    "guid" + "=? ";
            if (!includeDeleted) {
                query += "AND isDeleted=0";
            }

            cursor = database.rawQuery(query, new String[]{guid});
            if (CursorUtils.moveToFirst(cursor)) {
                return cursor.getInt(0) > 0;
            }
        } catch (Throwable t) {
            Log.errorThrowable("BackgruondInfoDao", "[exists] failed." +
                    " guid=" + guid, t);
        } finally {
            IO.closeQuietly(cursor);
        }
        return false;
    }

    @NonNull
    @Override
    public ContentValues toContentValues(@NonNull BackgroundInfo obj) {
        ContentValues values = new ContentValues();
        values.put("guid", obj.guid);
        values.put("usageType", obj.usageType.text);
        values.put("expiredDate", obj.expiredDate);
        values.put("rootFolder", obj.rootFolder);
        values.put("version", obj.version);
        values.put("data", obj.data);
        values.put("isDeleted", obj.isDeleted ? 1 : 0);
        return values;
    }

    @WorkerThread
    @NonNull
    public List<BackgroundInfo> getDeletedRecords(@NonNull SQLiteDatabase database) {
        ThreadChecks.assertWorkerThread();
        Cursor cursor = null;
        try {
            String selection = "isDeleted!=0";
            cursor = database.query(true, tableName, columns, selection, null, null, null, null, null);
            return readAll(cursor);
        } catch (Throwable t) {
            Log.errorThrowable("BackgruondInfoDao", "[getDeletedRecords] failed", t );
        } finally {
            IO.closeQuietly(cursor);
        }
        return Collections.emptyList();
    }

    @WorkerThread
    public boolean setDeletedByGuids(@NonNull SQLiteDatabase database, @NonNull Collection<String> guids, boolean markAsDeleted) {
        ThreadChecks.assertWorkerThread();
        Objects.requireNonNull(guids);
        guids = new HashSet<>(guids);

        try {
            String sql = "UPDATE " + YmkDatabase.queryString(database, tableName) +
                    " SET " + "isDeleted" + "=" + (markAsDeleted ? "1" : "0") +
                    " WHERE " + "guid" + CursorUtils.inClause(guids);
            database.execSQL(sql);
            return true;
        } catch (Throwable t) {
            Log.errorThrowable("BackgruondInfoDao", "[setDeleted] failed." +
                    " isDeleted=" + markAsDeleted +
                    ", guids=" + guids, t);
        }
        return false;
    }

    @WorkerThread
    public boolean deleteByGuids(SQLiteDatabase database, @NonNull Collection<String> guids) {
        ThreadChecks.assertWorkerThread();
        Objects.requireNonNull(guids);
        try {
            String whereClause = "guid" + CursorUtils.inClause(guids);
            database.delete(YmkDatabase.queryString(database, tableName), whereClause, null);
            return true;
        } catch (Throwable t) {
            Log.errorThrowable("BackgruondInfoDao", "[deleteByGuids] failed." +
                    " guids=" + guids, t);
        }
        return false;
    }
}
