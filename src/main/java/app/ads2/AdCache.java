package app.ads2;

import androidx.annotation.Nullable;

import app.ads4.NativeAdInstance;

import java.util.HashMap;
import java.util.Map;

/**
 * Loaded native ads kept per ad unit between screens, so a screen that opens again shows the ad
 * already loaded instead of loading a new one.
 */
public final class AdCache {
    private static final Map<String, AdCache> CACHE = new HashMap<>();

    @Nullable
    public NativeAdInstance ad;
    public long loadTime;

    public static synchronized boolean contains(String adUnitId) {
        return CACHE.containsKey(adUnitId);
    }

    /** Takes the unit's entry out of the cache (null when there is none). */
    @Nullable
    public static synchronized AdCache get(String adUnitId) {
        return CACHE.remove(adUnitId);
    }

    /** Drops an entry taken from the cache that is not used, releasing its ad. */
    public static void recycle(@Nullable AdCache adCache) {
        if (adCache != null && adCache.ad != null) {
            adCache.ad.release(false);
            adCache.ad = null;
        }
    }

    public static Builder builder() {
        return new Builder();
    }

    public boolean isExpired() {
        return AdExpiry.isExpired(loadTime);
    }

    public static final class Builder {
        private final AdCache entry = new AdCache();

        public Builder setAd(NativeAdInstance ad) {
            entry.ad = ad;
            return this;
        }

        public Builder setLoadTime(long loadTime) {
            entry.loadTime = loadTime;
            return this;
        }

        /** Keeps the entry for the unit, releasing the one it replaces. */
        public void put(String adUnitId) {
            AdCache old;
            synchronized (AdCache.class) {
                old = CACHE.put(adUnitId, entry);
            }
            if (old != null && old.ad != entry.ad) {
                recycle(old);
            }
        }
    }
}
