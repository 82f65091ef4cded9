/*
 * Converts rows of the EffectPackItemInfo table to EffectPackItemInfo objects and back, and adds
 * lookups by item guid or pack guid and deletion by pack guid. readRow and toContentValues are the
 * per-row conversions that the DatabaseTable base uses. The query methods pass their cursor to the
 * inherited readAll. Each public lookup first asserts it is on a background thread. It then builds
 * its selection from a column name plus CursorUtils.inClause, and returns an empty list instead of
 * throwing when the query fails.
 */
package app.effect;

import app.ids.YmkDatabase;
import app.database2.DatabaseTable;
import app.content.dao.CursorUtils;
import app.threading.ThreadChecks;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import androidx.annotation.NonNull;
import androidx.annotation.WorkerThread;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.database.ymk.Contract;

import com.pf.common.io.IO;
import com.pf.common.utility.Log;

import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

public final class EffectPackItemInfoDao extends DatabaseTable<EffectPackItemInfo> {
    private static final String TAG = "EffectPackItemInfoDao";

    public static final EffectPackItemInfoDao INSTANCE = new EffectPackItemInfoDao();

    public EffectPackItemInfoDao() {
        super(TAG, "EffectPackItemInfo", Contract.EffectPackItemInfoTable.columns);
    }

    /**
     * The column names read here match those written in toContentValues, so a stored item reads
     * back with the same six values. templateFormat is the only column read as an int.
     */
    @Override
    @NonNull
    public EffectPackItemInfo readRow(@NonNull final Cursor cursor) {
        final String guid = getString(cursor, "guid");
        final String packGuid = getString(cursor, "packGuid");
        final String rootFolder = getString(cursor, "rootFolder");
        final String uiData = getString(cursor, "uiData");
        final String engineData = getString(cursor, "engineData");
        final int templateFormat = getInt(cursor, "templateFormat");
        return EffectPackItemInfo.builder()
                .setGuid(guid)
                .setPackGuid(packGuid)
                .setRootFolder(rootFolder)
                .setUiData(uiData)
                .setEngineData(engineData)
                .setTemplateFormat(templateFormat)
                .build();
    }

    @NonNull
    @Override
    public ContentValues toContentValues(@NonNull final EffectPackItemInfo item) {
        final ContentValues values = new ContentValues();
        values.put("guid", item.guid);
        values.put("packGuid", item.packGuid);
        values.put("rootFolder", item.rootFolder);
        values.put("uiData", item.uiData);
        values.put("engineData", item.engineData);
        values.put("templateFormat", item.templateFormat);
        return values;
    }

    @NonNull
    @WorkerThread
    public List<EffectPackItemInfo> getByItemGuids(@NonNull final SQLiteDatabase database, @NonNull final Iterable<String> itemGuids) {
        ThreadChecks.assertBackgroundThread();
        Objects.requireNonNull(itemGuids);

        // Declared outside the try so the finally block can close it after readAll returns or
        // after a failure.
        Cursor cursor = null;
        try {
            final String selection = "guid" + CursorUtils.inClause(itemGuids);
            // The first argument true requests DISTINCT rows. selectionArgs is null, so the guids
            // reach SQLite only through the selection string that inClause builds.
            cursor = database.query(true, tableName, columns, selection, null, null, null, null, null);
            return readAll(cursor);
        } catch (final Throwable t) {
            Log.errorThrowable(TAG, "[getByItemGuids] failed. itemGuids=" + itemGuids, t);
            return Collections.emptyList();
        } finally {
            IO.closeQuietly(cursor);
        }
    }

    @WorkerThread
    @NonNull
    public List<EffectPackItemInfo> getByPackGuids(@NonNull final SQLiteDatabase database, @NonNull final Iterable<String> packGuids) {
        ThreadChecks.assertBackgroundThread();
        Objects.requireNonNull(packGuids);

        Cursor cursor = null;
        try {
            final String selection = "packGuid" + CursorUtils.inClause(packGuids);
            cursor = database.query(true, tableName, columns, selection, null, null, null, null, null);
            return readAll(cursor);
        } catch (final Throwable t) {
            Log.errorThrowable(TAG, "[getByPackGuids] failed. packGuids=" + packGuids, t);
            return Collections.emptyList();
        } finally {
            IO.closeQuietly(cursor);
        }
    }

    @WorkerThread
    public boolean deleteByPackGuids(final SQLiteDatabase database, @NonNull final Collection<String> packGuids) {
        ThreadChecks.assertBackgroundThread();
        Objects.requireNonNull(packGuids);

        // The row count returned by delete is discarded. true only means nothing was thrown, even
        // when zero rows matched.
        try {
            final String whereClause = ("packGuid" + CursorUtils.inClause(packGuids));
            // The table name for delete comes from YmkDatabase.queryString, while the query
            // methods pass tableName unchanged.
            database.delete(YmkDatabase.queryString(database, tableName), whereClause, null);
            return true;
        } catch (final Throwable t) {
            Log.errorThrowable(TAG, "[deleteByPackGuids] failed. packGuids=" + packGuids, t);
            return false;
        }
    }
}
