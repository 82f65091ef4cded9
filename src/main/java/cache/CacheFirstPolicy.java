package cache;

import app.cache.CacheValidator;

/** A cached response is always used once there is one (the network only fills the cache). */
public class CacheFirstPolicy implements CacheValidator {
    @Override
    public boolean isExpired(long lastModified, String url) {
        return false;
    }
}
