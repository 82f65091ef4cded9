package com.pf.common.utility;

import android.content.Context;
import android.media.MediaMetadataRetriever;

/**
 * The length of a media file, read from its metadata.
 */
public final class MediaDurationUtils {

    private MediaDurationUtils() {
    }

    /** The duration of the file at path in ms; 0 when it can't be read. */
    public static long getDuration(Context context, String path) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            String value = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            return value == null ? 0L : Long.parseLong(value);
        } catch (RuntimeException e) {
            Log.warn("MediaDurationUtils", "no duration for " + path, e);
            return 0L;
        } finally {
            try {
                retriever.release();
            } catch (Exception ignored) {
                // Nothing left to free.
            }
        }
    }

    public static long getVideoDuration(Context context, String path) {
        return getDuration(context, path);
    }
}
