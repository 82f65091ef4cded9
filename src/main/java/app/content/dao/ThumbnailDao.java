package app.content.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import androidx.annotation.Nullable;

import app.ids.MediaStoreHelper;

/**
 * The image records of the photo library (MediaStoreHelper.getImageDao). A photo of the media
 * store keeps its media row id as image id, and its record comes from the media store until the
 * app writes one of its own (update); the images the app makes itself (edit ids) have only the
 * app's record, made by getOrCreate.
 */
public class ThumbnailDao {
    private static final String[] COLUMNS = {MediaDbHelper.COLUMN_ID, MediaDbHelper.COLUMN_FILE_ID,
            MediaDbHelper.COLUMN_WIDTH, MediaDbHelper.COLUMN_HEIGHT, MediaDbHelper.COLUMN_ROTATION};

    /**
     * The app's record of the image, else the media store's; null when neither has it.
     */
    @Nullable
    public MediaRecord get(long imageId) {
        final MediaRecord stored = findStored(imageId);
        if (stored != null || imageId <= 0) {
            return stored;
        }
        return CursorUtils.queryRecord(imageId);
    }

    public MediaRecord getOrCreate(long imageId, long fileId) {
        final MediaRecord record = get(imageId);
        if (record != null) {
            return record;
        }
        final MediaRecord created = new MediaRecord(imageId, fileId, 0, 0, 0);
        update(created);
        return created;
    }

    /**
     * Writes the record as the app's own (size and rotation kept from now on).
     */
    public void update(MediaRecord record) {
        final ContentValues values = new ContentValues();
        values.put(MediaDbHelper.COLUMN_ID, record.getRowId());
        values.put(MediaDbHelper.COLUMN_FILE_ID, record.getImageFileId());
        values.put(MediaDbHelper.COLUMN_WIDTH, record.getSourceWidth());
        values.put(MediaDbHelper.COLUMN_HEIGHT, record.getSourceHeight());
        values.put(MediaDbHelper.COLUMN_ROTATION, record.getRotation());
        MediaStoreHelper.getWritableDatabase().insertWithOnConflict(MediaDbHelper.TABLE_IMAGES, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /**
     * The file row of the image: the app's record's, else the id itself for a media store photo;
     * -1 for an image the app knows nothing of.
     */
    public long getFileId(long imageId) {
        final MediaRecord stored = findStored(imageId);
        if (stored != null) {
            return stored.getImageFileId();
        }
        return imageId > 0 ? imageId : -1;
    }

    /**
     * The image id of a media store file: a media store photo keeps its row id as image id (the
     * editor decodes it by that id).
     */
    public long getImageId(long fileId) {
        return fileId;
    }

    @Nullable
    private MediaRecord findStored(long imageId) {
        try (Cursor cursor = MediaStoreHelper.getReadableDatabase().query(MediaDbHelper.TABLE_IMAGES, COLUMNS,
                MediaDbHelper.COLUMN_ID + "=?", new String[]{String.valueOf(imageId)}, null, null, null)) {
            if (!CursorUtils.moveToFirst(cursor)) {
                return null;
            }
            return new MediaRecord(cursor.getLong(0), cursor.getLong(1), cursor.getInt(2), cursor.getInt(3), cursor.getInt(4));
        }
    }
}
