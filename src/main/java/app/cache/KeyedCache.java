package app.cache;

import android.graphics.Bitmap;
import android.util.LruCache;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * A bitmap cache keyed by K, bounded by the kilobytes its bitmaps take. A missing entry is made by
 * create(key) (null by default, so only put fills a plain cache); a null result caches nothing.
 */
public class KeyedCache<K> extends LruCache<K, Bitmap> {

    public final String name;

    public KeyedCache(int maxSizeKb, @NonNull String name) {
        super(maxSizeKb);
        this.name = name;
    }

    public KeyedCache(int maxSizeKb) {
        this(maxSizeKb, "KeyedCache");
    }

    @Override
    protected int sizeOf(@NonNull K key, @NonNull Bitmap value) {
        return Math.max(1, value.getByteCount() / 1024);
    }

    @Nullable
    @Override
    public Bitmap create(@NonNull K key) {
        return null;
    }

    @Nullable
    public final Bitmap getBitmap(@NonNull K key) {
        return get(key);
    }
}
