/*
 * Reads a media file's playing time with MediaMetadataRetriever, giving 0 instead of throwing when
 * the source can't be opened or has no duration.
 */
package com.pf.common.utility;

import android.content.Context;
import android.media.MediaMetadataRetriever;
import android.net.Uri;

/**
 * How long a media file plays.
 */
public final class MediaDurationUtils {
    private MediaDurationUtils() {
    }

    /** The video's duration in milliseconds; 0 when the file can't be read. */
    public static long getVideoDuration(Context context, String path) {
        final MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(context, Uri.parse(path));
            final String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            // The value is milliseconds as text; a missing key gives 0, and a non-numeric value
            // throws NumberFormatException, a RuntimeException, so it also ends as 0.
            return duration == null ? 0 : Long.parseLong(duration);
        } catch (RuntimeException e) {
            Log.error("MediaDurationUtils", "getVideoDuration", e);
            return 0;
        } finally {
            // Guarded on its own so a failure while freeing the retriever can't replace the result
            // being returned.
            try {
                retriever.release();
            } catch (Exception ignore) {
            }
        }
    }

    /** The name VideoUtils uses. */
    public static long getDuration(Context context, String path) {
        return getVideoDuration(context, path);
    }
}
