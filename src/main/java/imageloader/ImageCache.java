package imageloader;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.LruCache;

import androidx.annotation.Nullable;

import java.io.File;

/**
 * Memory cache of decoded bitmaps for an {@link ImageWorker}, keyed by the string form of the
 * loaded data. Sized as a share of the VM's memory ({@link ImageCacheParams#setMemCacheSizePercent}).
 */
public class ImageCache {

    private final LruCache<String, Bitmap> memoryCache;
    private final ImageCacheParams params;

    public ImageCache(ImageCacheParams params) {
        this.params = params;
        memoryCache = new LruCache<String, Bitmap>(Math.max(1, params.memCacheSizeKb)) {
            @Override
            protected int sizeOf(String key, Bitmap bitmap) {
                return Math.max(1, bitmap.getByteCount() / 1024);
            }

            @Override
            protected void entryRemoved(boolean evicted, String key, Bitmap oldValue, Bitmap newValue) {
                if (ImageCache.this.params.recycleBitmaps && evicted && oldValue != null && !oldValue.isRecycled()) {
                    oldValue.recycle();
                }
            }
        };
    }

    public void addBitmapToCache(String key, Bitmap bitmap) {
        if (key != null && bitmap != null && memoryCache.get(key) == null) {
            memoryCache.put(key, bitmap);
        }
    }

    @Nullable
    public Bitmap getBitmapFromMemCache(String key) {
        if (key == null) {
            return null;
        }
        Bitmap bitmap = memoryCache.get(key);
        if (bitmap != null && bitmap.isRecycled()) {
            memoryCache.remove(key);
            return null;
        }
        return bitmap;
    }

    public void clearCache() {
        memoryCache.evictAll();
    }

    /** Cache settings: memory share, disk folder (kept for callers; this cache holds memory only). */
    public static class ImageCacheParams {
        public int memCacheSizeKb = 5 * 1024;
        public boolean recycleBitmaps;
        public boolean diskCacheEnabled = true;
        @Nullable public final File diskCacheDir;

        public ImageCacheParams(Context context, @Nullable String uniqueName) {
            diskCacheDir = uniqueName == null ? null : new File(context.getCacheDir(), uniqueName);
        }

        /** @param percent share of the VM's max memory, 0.01 to 0.8 */
        public void setMemCacheSizePercent(float percent) {
            if (percent < 0.01f || percent > 0.8f) {
                throw new IllegalArgumentException("setMemCacheSizePercent - percent must be between 0.01 and 0.8 (inclusive)");
            }
            memCacheSizeKb = Math.round(percent * Runtime.getRuntime().maxMemory() / 1024);
        }
    }
}
