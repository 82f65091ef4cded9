package com.torletro.you.pages.photoimport;

import android.graphics.Bitmap;
import android.util.LruCache;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import com.google.common.base.Optional;

import album.ThumbnailCache;
import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * The chat's video picker page. The thumbnails its lists show are kept here while the app runs,
 * so a row shown again takes its thumbnail at once.
 */
public class VideoImportActivity extends FragmentActivity {
    private static final LruCache<String, Bitmap> THUMBNAILS = new LruCache<>(64);

    @Nullable
    public static Bitmap getCachedThumbnail(VideoItem item) {
        return item.getFilePath() != null ? THUMBNAILS.get(item.getFilePath()) : null;
    }

    /** Makes the video's thumbnail off the main thread and keeps it; absent when none can be made. */
    public static Single<Optional<Bitmap>> loadThumbnail(final ThumbnailCache loader, final VideoItem item) {
        return Single.fromCallable(() -> {
            Bitmap thumbnail = loader.load(item);
            if (thumbnail != null && item.getFilePath() != null) {
                THUMBNAILS.put(item.getFilePath(), thumbnail);
            }
            return Optional.fromNullable(thumbnail);
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }
}
