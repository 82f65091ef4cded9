package veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.networkcache;

import app.cache.CachePolicy;

import java.util.concurrent.TimeUnit;

/**
 * A FileCacheSource whose answers are fetched again once they are older than the age
 * setExpiry gives (the customer info, once a day).
 */
public abstract class NetworkCacheSource extends FileCacheSource {
    public volatile long maxAgeMillis = Long.MAX_VALUE;
    public volatile String expiryKey = "";

    /**
     * The answers kept under this store live for the given time.
     */
    public void setExpiry(String key, long duration, TimeUnit unit) {
        expiryKey = key;
        maxAgeMillis = unit.toMillis(duration);
    }

    public boolean isExpired() {
        getPreferences();
        long written = lastWritten();
        return written == 0 || System.currentTimeMillis() - written > maxAgeMillis;
    }

    @Override
    public CachePolicy getStatus() {
        return new CachePolicy.Builder().expired(isExpired()).build();
    }

    @Override
    public CachePolicy getCachePolicy() {
        return new CachePolicy.Builder().setAlwaysNetwork(isExpired()).build();
    }
}
