/*
 * Produces a mini-kind video thumbnail by asking the media store for the item's id first, and
 * decodes a frame from the item's file path only when that gives nothing.
 */
package album;

import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;

import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;

import com.torletro.you.pages.photoimport.VideoItem;

/** Makes a video's thumbnail for the video lists: the media store's, else a frame of the file. */
public class ThumbnailCache {
    private final ContentResolver resolver;

    public ThumbnailCache(Context context) {
        resolver = context.getContentResolver();
    }

    @Nullable
    @WorkerThread
    public Bitmap load(VideoItem item) {
        Bitmap thumbnail = MediaStore.Video.Thumbnails.getThumbnail(resolver, item.getId(), MediaStore.Video.Thumbnails.MINI_KIND, null);
        // Returns null when neither source yields a bitmap.
        return thumbnail != null ? thumbnail : ThumbnailUtils.createVideoThumbnail(item.getFilePath(), MediaStore.Video.Thumbnails.MINI_KIND);
    }
}
