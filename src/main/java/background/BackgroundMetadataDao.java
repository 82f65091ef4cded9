/*
 * Maps BackgroundMetadata objects to and from rows of the BackgroundMetadata table for the generic
 * DatabaseTable base. readRow turns each cursor row into a metadata object through its builder.
 * toContentValues writes every field back under the same column names, so a value that is read and
 * written again keeps its column.
 */
package background;

import android.content.ContentValues;
import android.database.Cursor;

import androidx.annotation.NonNull;

import app.database2.DatabaseTable;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.database.ymk.Contract;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.database.ymk.background.BackgroundUsageType;

public final class BackgroundMetadataDao extends DatabaseTable<BackgroundMetadata> {
    public static final BackgroundMetadataDao INSTANCE = new BackgroundMetadataDao();

    public BackgroundMetadataDao() {
        super("EffectPackMetadataDao", "BackgroundMetadata", Contract.BackgroundMetadataTable.columns);
    }

    @NonNull
    @Override
    public BackgroundMetadata readRow(@NonNull Cursor cursor) {
        String guid = getString(cursor, "guid");
        String usageType = getString(cursor, "usageType");
        String name = getString(cursor, "name");
        String thumbnail = getString(cursor, "thumbnail");
        long downloadFileSize = getLong(cursor, "downloadFileSize");
        String downloadUrl = getString(cursor, "downloadUrl");
        String downloadChecksum = getString(cursor, "downloadChecksum");
        String publishDate = getString(cursor, "publishDate");
        String expiredDate = getString(cursor, "expiredDate");
        long lastModified = getLong(cursor, "lastModified");

        return BackgroundMetadata.builder()
                .setGuid(guid)
                .setUsageType(BackgroundUsageType.as(usageType))
                .setName(name)
                .setThumbnail(thumbnail)
                .setDownloadFileSize(downloadFileSize)
                .setDownloadUrl(downloadUrl)
                .setDownloadChecksum(downloadChecksum)
                .setPublishDate(publishDate)
                .setExpiredDate(expiredDate)
                .setLastModified(lastModified)
                .build();
    }

    @NonNull
    @Override
    public ContentValues toContentValues(@NonNull BackgroundMetadata obj) {
        ContentValues values = new ContentValues();
        values.put("guid", obj.guid);
        // A missing usage type is stored as a null column instead of throwing.
        values.put("usageType", obj.usageType != null ? obj.usageType.text : null);
        values.put("name", obj.name);
        values.put("thumbnail", obj.thumbnail);
        // downloadFileSize and lastModified are stored as longs and read back with getLong.
        values.put("downloadFileSize", obj.downloadFileSize);
        values.put("downloadUrl", obj.downloadUrl);
        values.put("downloadChecksum", obj.downloadChecksum);
        values.put("publishDate", obj.publishDate);
        values.put("expiredDate", obj.expiredDate);
        values.put("lastModified", obj.lastModified);
        return values;
    }
}
