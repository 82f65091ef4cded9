package app.content.dao;

import android.database.Cursor;
import android.net.Uri;

import androidx.annotation.Nullable;

import app.ids.MediaStoreHelper;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.activity.LibraryPickerActivity;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.database.FileInfo;

import java.util.List;

/**
 * The photo library as the pickers, the editor and the exporters see it
 * (MediaStoreHelper.getInstance): albums and files from the media store, image records from the
 * image DAO. A media store photo's image id is its media row id.
 */
public class PhotoDatabase {

    public List<AlbumData> queryAlbums(boolean hideSampleAlbum, LibraryPickerActivity.QueryType type) {
        return MediaStoreHelper.getAlbumDao().queryAlbums(hideSampleAlbum, MediaStoreHelper.getMediaSelection(type));
    }

    @Nullable
    public AlbumData queryAlbum(long albumId) {
        return MediaStoreHelper.getAlbumDao().queryAlbum(albumId);
    }

    public FileInfo[] queryFiles(long albumId, LibraryPickerActivity.QueryType type) {
        return MediaStoreHelper.getFileDao().queryFiles(albumId, MediaStoreHelper.getMediaSelection(type));
    }

    public long[] queryFileIds(long albumId, LibraryPickerActivity.QueryType type) {
        return MediaStoreHelper.getFileDao().queryFileIds(albumId, MediaStoreHelper.getMediaSelection(type));
    }

    /**
     * The image row of the file, for CursorUtils.toMediaRecord.
     */
    @Nullable
    public Cursor queryFile(long fileId) {
        return MediaStoreHelper.getFileDao().query(fileId);
    }

    @Nullable
    public String getFilePath(long fileId) {
        return MediaStoreHelper.getFileDao().getFilePath(fileId);
    }

    @Nullable
    public Long getMediaIdByPath(String path) {
        return MediaStoreHelper.getFileDao().getMediaIdByPath(path);
    }

    @Nullable
    public Long queryId(Uri uri) {
        return MediaStoreHelper.getFileDao().queryId(uri);
    }

    /**
     * The file of the image; null when it has none.
     */
    @Nullable
    public ImageFile getImageFile(long imageId) {
        return MediaStoreHelper.getFileDao().getFile(MediaStoreHelper.getImageDao().getFileId(imageId));
    }

    @Nullable
    public String getImagePath(long imageId) {
        return MediaStoreHelper.getFileDao().getFilePath(MediaStoreHelper.getImageDao().getFileId(imageId));
    }

    public long getImageId(long fileId) {
        return MediaStoreHelper.getImageDao().getImageId(fileId);
    }

    @Nullable
    public MediaRecord getById(long imageId) {
        return MediaStoreHelper.getImageDao().get(imageId);
    }

    public MediaRecord getOrCreate(long imageId, long fileId) {
        return MediaStoreHelper.getImageDao().getOrCreate(imageId, fileId);
    }

    public void update(MediaRecord record) {
        MediaStoreHelper.getImageDao().update(record);
    }
}
