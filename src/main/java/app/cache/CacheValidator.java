package app.cache;

/**
 * Decides whether a cached response may still be used.
 */
public interface CacheValidator {
    /**
     * @param lastModified when the cached copy was stored, in ms since the epoch
     * @param url          the request the copy answers
     */
    boolean isExpired(long lastModified, String url);
}
