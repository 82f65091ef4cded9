package app.content.dao;

import android.database.Cursor;
import android.provider.MediaStore;

import androidx.annotation.Nullable;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.database.FileInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The albums (media store buckets) of the photo library, built from the files a media selection
 * keeps: the newest album first, each with its newest file as cover.
 */
public class AlbumDao {
    /**
     * The album the sample photos are downloaded to; the album list shows it in its own way.
     */
    public static final String SAMPLE_ALBUM_NAME = "Perfect Sweet Makeup Sample";

    private static final String[] COLUMNS = {
            MediaColumns.getBucketId(),
            MediaColumns.getBucketDisplayName(),
            MediaStore.Files.FileColumns._ID,
            MediaStore.Files.FileColumns.MEDIA_TYPE,
            MediaStore.MediaColumns.DATA,
            MediaStore.MediaColumns.DATE_ADDED};

    /**
     * The albums holding files the media selection (MediaStoreHelper.getMediaSelection) keeps;
     * with hideSampleAlbum the sample album is left out. The list may be changed by the caller.
     */
    public List<AlbumData> queryAlbums(boolean hideSampleAlbum, String mediaSelection) {
        final List<AlbumData> albums = load(mediaSelection, null);
        if (hideSampleAlbum) {
            for (int i = albums.size() - 1; i >= 0; i--) {
                if (SAMPLE_ALBUM_NAME.equalsIgnoreCase(albums.get(i).getName())) {
                    albums.remove(i);
                }
            }
        }
        return albums;
    }

    /**
     * The album of the bucket id over all its files; null when the media store has none.
     */
    @Nullable
    public AlbumData queryAlbum(long bucketId) {
        final List<AlbumData> albums = load(null, bucketId);
        return albums.isEmpty() ? null : albums.get(0);
    }

    private List<AlbumData> load(@Nullable String mediaSelection, @Nullable Long bucketId) {
        final List<String> parts = new ArrayList<>();
        final List<String> args = new ArrayList<>();
        parts.add(MediaColumns.getBucketId() + " IS NOT NULL");
        if (mediaSelection != null && !mediaSelection.isEmpty()) {
            parts.add("(" + mediaSelection + ")");
        }
        if (bucketId != null) {
            parts.add(MediaColumns.getBucketId() + "=?");
            args.add(String.valueOf(bucketId));
        }
        final Map<Long, Builder> byBucket = new LinkedHashMap<>();
        try (Cursor cursor = FileDao.resolver().query(FileDao.FILES_URI, COLUMNS, String.join(" AND ", parts),
                args.toArray(new String[0]), MediaStore.MediaColumns.DATE_ADDED + " DESC, " + MediaStore.Files.FileColumns._ID + " DESC")) {
            while (cursor != null && cursor.moveToNext()) {
                final String path = cursor.getString(4);
                if (path == null) {
                    continue;
                }
                final long id = cursor.getLong(0);
                Builder album = byBucket.get(id);
                if (album == null) {
                    album = new Builder(id, cursor.getString(1), path, cursor.getLong(5));
                    byBucket.put(id, album);
                }
                album.add(cursor.getLong(2), cursor.getInt(3) == MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO, path);
            }
        }
        final List<AlbumData> albums = new ArrayList<>();
        for (Builder album : byBucket.values()) {
            albums.add(album.build());
        }
        return albums;
    }

    private static final class Builder {
        final long id;
        final String name;
        final String folderPath;
        final long coverDateAdded;
        FileInfo cover;
        int count;
        int videoCount;

        Builder(long id, String name, String coverPath, long coverDateAdded) {
            this.id = id;
            this.name = name;
            this.folderPath = new File(coverPath).getParent();
            this.coverDateAdded = coverDateAdded;
        }

        void add(long fileId, boolean video, String path) {
            if (cover == null) {
                cover = new FileInfo(fileId, video, path);
            }
            count++;
            if (video) {
                videoCount++;
            }
        }

        AlbumData build() {
            return new AlbumData(id, name, count, cover, coverDateAdded, folderPath, videoCount, false);
        }
    }
}
