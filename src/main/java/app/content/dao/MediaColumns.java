package app.content.dao;

import android.provider.MediaStore;

/**
 * Names of the media store's album (bucket) columns, for projections and selections.
 */
public final class MediaColumns {
    private MediaColumns() {
    }

    public static String getBucketId() {
        return MediaStore.Images.ImageColumns.BUCKET_ID;
    }

    public static String getBucketDisplayName() {
        return MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME;
    }
}
