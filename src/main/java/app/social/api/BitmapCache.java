/*
 * Wraps an Android LruCache of bitmaps whose capacity is counted in bytes, and it will not replace
 * a bitmap already stored under a key.
 */
package app.social.api;

import android.graphics.Bitmap;
import android.util.LruCache;

public class BitmapCache {
    public LruCache<String, Bitmap> cache = null;
    public int maxSize;

    public BitmapCache(int maxSize) {
        this.maxSize = maxSize;
        ensureCache();
    }

    /**
     * Returns true only when the bitmap was stored. A null bitmap, or a key that already holds a
     * bitmap, returns false and leaves the cache unchanged.
     */
    public boolean put(String key, Bitmap bitmap) {
        if (cache != null && bitmap != null) {
            // Duplicate keys are not allowed.
            if (get(key) == null) {
                cache.put(key, bitmap);
                return true;
            }
        }
        return false;
    }

    public Bitmap get(String key) {
        Bitmap bitmap = null;
        if (cache != null && key != null) {
            bitmap = cache.get(key);
        }
        return bitmap;
    }

    public boolean ensureCache() {
        if (cache == null) {
            // sizeOf returns the bitmap's byte count, so maxSize is a byte budget rather than an
            // entry count.
            cache = new LruCache<String, Bitmap>(maxSize) {
                @Override
                public int sizeOf(String key, Bitmap bitmap) {
                    return bitmap.getByteCount();
                }
            };
            return true;
        }
        return false;
    }
}
