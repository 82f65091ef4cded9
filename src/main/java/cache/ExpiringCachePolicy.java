package cache;

import app.cache.CacheValidator;

/** A cached response may be used until it is older than the given age. */
public class ExpiringCachePolicy implements CacheValidator {
    private final long maxAgeMs;

    public ExpiringCachePolicy(long maxAgeMs) {
        this.maxAgeMs = maxAgeMs;
    }

    @Override
    public boolean isExpired(long lastModified, String url) {
        return System.currentTimeMillis() - lastModified > maxAgeMs;
    }
}
