/*
 * Converts rows of the EffectPackMetadata table to EffectPackMetadata objects and back, and
 * supports fetching or deleting packs by guid. The usage type is stored as its text field and
 * rebuilt with EffectUsageType.fromText when read. The integer and long columns map directly. Both
 * public operations assert a background thread first, log failures, and report them as an empty
 * list or false instead of throwing.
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
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.database.ymk.effect.EffectUsageType;

import com.pf.common.io.IO;
import com.pf.common.utility.Log;

import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

public final class EffectPackMetadataDao extends DatabaseTable<EffectPackMetadata> {
    private static final String TAG = "EffectPackMetadataDao";

    public static final EffectPackMetadataDao INSTANCE = new EffectPackMetadataDao();

    public EffectPackMetadataDao() {

        super(TAG, "EffectPackMetadata", Contract.EffectPackMetadataTable.columns);
    }

    @NonNull
    @Override
    public EffectPackMetadata readRow(@NonNull final Cursor cursor) {
        final String guid = getString(cursor, "guid");
        final String usageType = getString(cursor, "usageType");
        final int supportedTypes = getInt(cursor, "supportedTypes");
        final String name = getString(cursor, "name");
        final String thumbnail = getString(cursor, "thumbnail");
        final long downloadFileSize = getLong(cursor, "downloadFileSize");
        final String downloadUrl = getString(cursor, "downloadUrl");
        final String downloadChecksum = getString(cursor, "downloadChecksum");
        final String publishData = getString(cursor, "publishDate");
        final String promotionEndDate = getString(cursor, "promotionEndDate");
        final String expiredDate = getString(cursor, "expiredDate");
        final long lastModified = getLong(cursor, "lastModified");
        return EffectPackMetadata.builder()
                .setGuid(guid)
                .setUsageType(EffectUsageType.fromText(usageType))
                .setSupportedTypes(supportedTypes)
                .setName(name)
                .setThumbnail(thumbnail)
                .setDownloadFileSize(downloadFileSize)
                .setDownloadUrl(downloadUrl)
                .setDownloadChecksum(downloadChecksum)
                .setPublishDate(publishData)
                .setPromotionEndDate(promotionEndDate)
                .setExpiredDate(expiredDate)
                .setLastModified(lastModified)
                .build();
    }

    @NonNull
    @Override
    public ContentValues toContentValues(@NonNull final EffectPackMetadata item) {
        final ContentValues values = new ContentValues();
        values.put("guid", item.guid);
        // Dereferences usageType, so the item passed in must have one. The column holds the enum's
        // text field, which readRow converts back with fromText.
        values.put("usageType", item.usageType.text);
        values.put("supportedTypes", item.supportedTypes);
        values.put("name", item.name);
        values.put("thumbnail", item.thumbnail);
        values.put("downloadFileSize", item.downloadFileSize);
        values.put("downloadUrl", item.downloadUrl);
        values.put("downloadChecksum", item.downloadChecksum);
        values.put("publishDate", item.publishDate);
        values.put("promotionEndDate", item.promotionEndDate);
        values.put("expiredDate", item.expiredDate);
        values.put("lastModified", item.lastModified);
        return values;
    }

    @NonNull
    @WorkerThread
    public List<EffectPackMetadata> getByGuids(@NonNull final SQLiteDatabase database, @NonNull final Iterable<String> guids) {
        ThreadChecks.assertBackgroundThread();
        Objects.requireNonNull(guids);

        Cursor cursor = null;
        try {
            final String selection = "guid" + CursorUtils.inClause(guids);
            // The first argument true asks for DISTINCT rows. The guid values are part of the
            // selection string, since selectionArgs is null.
            cursor = database.query(true, tableName, columns, selection, null, null, null, null, null);
            return readAll(cursor);
        } catch (final Throwable t) {
            Log.errorThrowable(TAG, "[getByGuids] failed. guids=" + guids, t);
            return Collections.emptyList();
        } finally {
            IO.closeQuietly(cursor);
        }
    }

    @WorkerThread
    public boolean deleteByGuids(final SQLiteDatabase database, @NonNull final Collection<String> guids) {
        ThreadChecks.assertBackgroundThread();
        Objects.requireNonNull(guids);

        try {
            // Builds the same guid selection as getByGuids. The count returned by delete is
            // dropped, so true is also returned when no guid matched.
            final String whereClause = "guid" + CursorUtils.inClause(guids);
            database.delete(YmkDatabase.queryString(database, tableName), whereClause, null);
            return true;
        } catch (final Throwable t) {
            Log.errorThrowable(TAG, "[deleteByGuids] failed. guids=" + guids, t);
            return false;
        }
    }
}
