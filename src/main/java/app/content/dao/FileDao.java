package app.content.dao;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.format.DateUtils;

import androidx.annotation.Nullable;

import app.appinfo.PfCommons;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.database.FileInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * The media store's files as the photo library reads them: one file by its row id, the files of
 * an album (bucket) newest first, and the row id of a file found by its path or content uri.
 */
public class FileDao {
    static final Uri FILES_URI = MediaStore.Files.getContentUri("external");
    static final String[] FILE_COLUMNS = {
            MediaStore.Files.FileColumns._ID,
            MediaStore.Files.FileColumns.MEDIA_TYPE,
            MediaStore.MediaColumns.DATA,
            MediaStore.MediaColumns.DURATION};
    /**
     * The columns of an image row, as CursorUtils.toMediaRecord reads them.
     */
    static final String[] IMAGE_COLUMNS = {
            MediaStore.Files.FileColumns._ID,
            MediaStore.MediaColumns.WIDTH,
            MediaStore.MediaColumns.HEIGHT,
            MediaStore.MediaColumns.ORIENTATION,
            MediaStore.MediaColumns.DATA};

    static ContentResolver resolver() {
        return PfCommons.getAppContext().getContentResolver();
    }

    @Nullable
    public ImageFile getFile(long fileId) {
        final FileInfo info = getFileInfo(fileId);
        return info != null ? new ImageFile(info.getId(), info.getFilePath()) : null;
    }

    /**
     * The file's row, null when the media store has none with a path.
     */
    @Nullable
    public FileInfo getFileInfo(long fileId) {
        try (Cursor cursor = resolver().query(FILES_URI, FILE_COLUMNS, MediaStore.Files.FileColumns._ID + "=?",
                new String[]{String.valueOf(fileId)}, null)) {
            return CursorUtils.moveToFirst(cursor) ? toFileInfo(cursor) : null;
        }
    }

    @Nullable
    public String getFilePath(long fileId) {
        final FileInfo info = getFileInfo(fileId);
        return info != null ? info.getFilePath() : null;
    }

    /**
     * The files of the album that the media selection (MediaStoreHelper.getMediaSelection) keeps,
     * newest first. An empty selection keeps every file.
     */
    public FileInfo[] queryFiles(long bucketId, String mediaSelection) {
        final List<FileInfo> files = new ArrayList<>();
        try (Cursor cursor = queryBucket(FILE_COLUMNS, bucketId, mediaSelection)) {
            while (cursor != null && cursor.moveToNext()) {
                final FileInfo info = toFileInfo(cursor);
                if (info != null) {
                    files.add(info);
                }
            }
        }
        return files.toArray(new FileInfo[0]);
    }

    public long[] queryFileIds(long bucketId, String mediaSelection) {
        final FileInfo[] files = queryFiles(bucketId, mediaSelection);
        final long[] ids = new long[files.length];
        for (int i = 0; i < files.length; i++) {
            ids[i] = files[i].getId();
        }
        return ids;
    }

    private Cursor queryBucket(String[] columns, long bucketId, String mediaSelection) {
        String selection = MediaColumns.getBucketId() + "=?";
        if (mediaSelection != null && !mediaSelection.isEmpty()) {
            selection = "(" + mediaSelection + ") AND " + selection;
        }
        return resolver().query(FILES_URI, columns, selection, new String[]{String.valueOf(bucketId)},
                MediaStore.MediaColumns.DATE_ADDED + " DESC, " + MediaStore.Files.FileColumns._ID + " DESC");
    }

    /**
     * The image row of the file (id, size, rotation), for CursorUtils.toMediaRecord; the caller
     * closes it.
     */
    @Nullable
    public Cursor query(long fileId) {
        return resolver().query(FILES_URI, IMAGE_COLUMNS, MediaStore.Files.FileColumns._ID + "=?",
                new String[]{String.valueOf(fileId)}, null);
    }

    /**
     * The row id of the file at the path; null when the media store does not list it.
     */
    @Nullable
    public Long getMediaIdByPath(String path) {
        if (path == null) {
            return null;
        }
        try (Cursor cursor = resolver().query(FILES_URI, new String[]{MediaStore.Files.FileColumns._ID},
                MediaStore.MediaColumns.DATA + "=?", new String[]{path}, null)) {
            return CursorUtils.moveToFirst(cursor) ? cursor.getLong(0) : null;
        }
    }

    /**
     * The row id of a media store content uri: the id it ends with, else the id of the row it
     * points at; null when there is none.
     */
    @Nullable
    public Long queryId(Uri uri) {
        if (uri == null) {
            return null;
        }
        try {
            final long id = ContentUris.parseId(uri);
            if (id >= 0) {
                return id;
            }
        } catch (NumberFormatException | UnsupportedOperationException e) {
            // no id at the end: ask the provider
        }
        try (Cursor cursor = resolver().query(uri, new String[]{MediaStore.Files.FileColumns._ID}, null, null, null)) {
            return CursorUtils.moveToFirst(cursor) ? cursor.getLong(0) : null;
        }
    }

    @Nullable
    private static FileInfo toFileInfo(Cursor cursor) {
        final String path = cursor.getString(2);
        if (path == null) {
            return null;
        }
        final boolean video = cursor.getInt(1) == MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO;
        final String duration = video && !cursor.isNull(3) ? DateUtils.formatElapsedTime(cursor.getLong(3) / 1000) : "";
        return new FileInfo(cursor.getLong(0), video, path, duration);
    }
}
