/*
 * Converts rows of the EffectPackItemMetadata table to EffectPackItemMetadata objects and back,
 * and supports fetching or deleting every row that belongs to a set of pack guids. readRow and
 * toContentValues are the per-row conversions that the DatabaseTable base uses. Both public
 * operations assert a background thread before touching the database and report failures by
 * logging rather than throwing.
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

public final class EffectPackItemMetadataDao extends DatabaseTable<EffectPackItemMetadata> {
    private static final String TAG = "EffectPackItemMetadataDao";

    public static final EffectPackItemMetadataDao INSTANCE = new EffectPackItemMetadataDao();

    public EffectPackItemMetadataDao() {
        super(TAG, "EffectPackItemMetadata", Contract.EffectPackItemMetadataTable.columns);
    }

    @NonNull
    @Override
    public EffectPackItemMetadata readRow(@NonNull final Cursor cursor) {
        final String guid = getString(cursor, "guid");
        final String packGuid = getString(cursor, "packGuid");
        final String title = getString(cursor, "title");
        final String description = getString(cursor, "description");
        final String note = getString(cursor, "note");
        final String thumbnail = getString(cursor, "thumbnail");
        return EffectPackItemMetadata.builder()
                .setGuid(guid)
                .setPackGuid(packGuid)
                .setTitle(title)
                .setDescription(description)
                .setNote(note)
                .setThumbnail(thumbnail)
                .build();
    }

    @NonNull
    @Override
    public ContentValues toContentValues(@NonNull final EffectPackItemMetadata item) {
        final ContentValues values = new ContentValues();
        values.put("guid", item.guid);
        values.put("packGuid", item.packGuid);
        values.put("title", item.title);
        values.put("description", item.description);
        values.put("note", item.note);
        values.put("thumbnail", item.thumbnail);
        return values;
    }

    @WorkerThread
    @NonNull
    public List<EffectPackItemMetadata> getByPackGuids(@NonNull final SQLiteDatabase database, @NonNull final Iterable<String> packGuids) {
        ThreadChecks.assertBackgroundThread();
        Objects.requireNonNull(packGuids);

        Cursor cursor = null;
        try {
            // The selection is the column name followed by whatever inClause returns for the pack
            // guids. No selectionArgs are passed, so the values must be inside that string.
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

        // The delete count is ignored: true means only that delete did not throw, and false means
        // the exception was logged.
        try {
            final String whereClause = ("packGuid" + CursorUtils.inClause(packGuids));
            database.delete(YmkDatabase.queryString(database, tableName), whereClause, null);
            return true;
        } catch (final Throwable t) {
            Log.errorThrowable(TAG, "[deleteByPackGuids] failed. packGuids=" + packGuids, t);
            return false;
        }
    }
}
