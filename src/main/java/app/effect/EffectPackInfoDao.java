/*
 * Maps EffectPackInfo objects to rows of the EffectPackInfo table and back, on top of the
 * DatabaseTable base class. toContentValues and readRow are the two directions of that mapping.
 * The query methods use readRow through readAll. Every query and update method asserts that it
 * runs on a worker thread. Each one catches any Throwable, logs it and returns a neutral result
 * (false or an empty list), so callers cannot tell a failure from an empty match. Deletion is soft
 * through the isDeleted flag set by setDeleted, or hard through deleteByGuids.
 */
package app.effect;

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
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.database.ymk.effect.EffectUsageType;

import com.pf.common.io.IO;
import com.pf.common.utility.Log;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;

public final class EffectPackInfoDao extends DatabaseTable<EffectPackInfo> {

    /**
     * Shared instance for callers that do not need their own table object.
     */
    public static final EffectPackInfoDao INSTANCE = new EffectPackInfoDao();

    public EffectPackInfoDao() {
        super("EffectPackInfoDao", "EffectPackInfo", Contract.EffectPackInfoTable.columns);
    }

    @NonNull
    @Override
    public ContentValues toContentValues(@NonNull EffectPackInfo value) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("guid", value.guid);
        // usageType must be non-null here, since its text field is read. readRow turns the text
        // back into the enum through EffectUsageType.fromText.
        contentValues.put("usageType", value.usageType.text);
        contentValues.put("supportedTypes", value.supportedTypes);
        contentValues.put("publishDate", value.publishDate);
        contentValues.put("promotionEndDate", value.promotionEndDate);
        contentValues.put("expiredDate", value.expiredDate);
        contentValues.put("rootFolder", value.rootFolder);
        contentValues.put("uiData", value.uiData);
        // The boolean is stored as 1 or 0. readRow treats any nonzero value as deleted, and the
        // queries test isDeleted=0 or isDeleted!=0.
        contentValues.put("isDeleted", value.isDeleted ? 1 : 0);
        return contentValues;
    }

    @NonNull
    @Override
    public EffectPackInfo readRow(@NonNull Cursor cursor) {
        String guid = getString(cursor, "guid");
        String usageType = getString(cursor, "usageType");
        int supportedTypes = getInt(cursor, "supportedTypes");
        String publishDate = getString(cursor, "publishDate");
        String promotionEndDate = getString(cursor, "promotionEndDate");
        String expiredDate = getString(cursor, "expiredDate");
        String rootFolder = getString(cursor, "rootFolder");
        String uiData = getString(cursor, "uiData");
        boolean deleted = getInt(cursor, "isDeleted") != 0;
        return EffectPackInfo.builder()
                .setGuid(guid)
                .setUsageType(EffectUsageType.fromText(usageType))
                .setSupportedTypes(supportedTypes)
                .setPublishDate(publishDate)
                .setPromotionEndDate(promotionEndDate)
                .setExpiredDate(expiredDate)
                .setRootFolder(rootFolder)
                .setUiData(uiData)
                .setDeleted(deleted)
                .build();
    }

    @WorkerThread
    public boolean exists(@NonNull SQLiteDatabase database, @NonNull String guid, boolean includeDeletedRecords) {
        ThreadChecks.assertWorkerThread();
        Objects.requireNonNull(guid);
        Cursor cursor = null;
        try {
            // The trailing space is needed so the optional AND clause appended below stays a
            // separate token.
            String query = "SELECT COUNT(*) FROM " + tableName + " WHERE guid=? ";
            if (!includeDeletedRecords) {
                query += "AND isDeleted=0";
            }
            String[] selectionArgs = {guid};
            cursor = database.rawQuery(query, selectionArgs);
            // A cursor that cannot move to a first row gives false, the same answer as a count of
            // zero.
            if (!CursorUtils.moveToFirst(cursor)) {
                return false;
            }
            int count = cursor.getInt(0);
            return count > 0;

        } catch (Throwable t) {
            Log.errorThrowable("EffectPackInfoDao", "[exists] failed. guid=" + guid, t);
            return false;
        } finally {
            IO.closeQuietly(cursor);
        }
    }

    @WorkerThread
    public List<EffectPackInfo> getDeletedRecords(@NonNull SQLiteDatabase database) {
        ThreadChecks.assertWorkerThread();
        Cursor cursor = null;
        try {
            String selection = "isDeleted!=0";
            cursor = database.query(
                    true, tableName, columns, selection, null, null, null, null, null);
            return readAll(cursor);
        } catch (Throwable t) {
            Log.errorThrowable("EffectPackInfoDao", "[getDeletedRecords] failed", t);
            return Collections.emptyList();
        } finally {
            IO.closeQuietly(cursor);
        }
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
            Log.errorThrowable("EffectPackInfoDao", "[deleteByGuids] failed. guids=" + guids, t);
            return false;
        }
    }

    @NonNull
    @WorkerThread
    public List<EffectPackInfo> getByPackGuids(@NonNull SQLiteDatabase database, @NonNull Iterable<String> packGuids) {
        ThreadChecks.assertWorkerThread();
        Objects.requireNonNull(packGuids);
        Cursor cursor = null;
        try {
            String whereClause = "guid" + CursorUtils.inClause(packGuids);
            cursor = database.query(
                    true, tableName, columns, whereClause, null, null, null, null, null);
            return readAll(cursor);
        } catch (Throwable t) {
            Log.errorThrowable("EffectPackInfoDao", "[getByPackGuids] failed. packGuids=" + packGuids, t);
            return Collections.emptyList();
        } finally {
            IO.closeQuietly(cursor);
        }
    }

    @WorkerThread
    public boolean setDeleted(@NonNull SQLiteDatabase database, @NonNull Collection<String> guids, boolean isDeleted) {
        ThreadChecks.assertWorkerThread();
        Objects.requireNonNull(guids);
        // Copying into a HashSet drops duplicate guids before they go into the IN clause.
        HashSet<String> validatedGuids = new HashSet<>(guids);
        try {
            int isDeletedIntValue = isDeleted ? 1 : 0;
            // The flag is inlined into the SQL as the literal 1 or 0, so no bind arguments are
            // needed.
            String updateSql = "UPDATE " + YmkDatabase.queryString(database, tableName) + " SET "
                    + "isDeleted" + "=" + isDeletedIntValue
                    + " WHERE "
                    + "guid" + CursorUtils.inClause(validatedGuids);
            database.execSQL(updateSql);
            return true;
        } catch (Throwable t) {
            Log.errorThrowable("EffectPackInfoDao", "[setDeleted] failed. isDeleted=" + isDeleted + ", guids=" + validatedGuids, t);
            return false;
        }
    }

    @NonNull
    @WorkerThread
    public List<EffectPackInfo> getBySupportedTypes(@NonNull SQLiteDatabase database, int supportedTypes, boolean queryNotDeletedRecordsOnly) {
        ThreadChecks.assertWorkerThread();
        Cursor cursor = null;
        try {
            String selection = "(supportedTypes & " + supportedTypes + ") > 0";
            if (queryNotDeletedRecordsOnly) {
                selection += " AND isDeleted=0";
            }
            cursor = database.query(true, tableName, columns, selection, null, null, null, null, null);
            return readAll(cursor);
        } catch (Throwable t) {
            // The mask is logged in binary so the individual bits can be read in the log.
            Log.errorThrowable("EffectPackInfoDao", "[getBySupportedTypes] failed. supportedTypes=0b" + Integer.toBinaryString(supportedTypes) + ", queryNotDeletedRecordsOnly=" + queryNotDeletedRecordsOnly, t);
            return Collections.emptyList();
        } finally {
            IO.closeQuietly(cursor);
        }
    }
}
