package veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.networkcache;

import app.cache.CachePolicy;
import app.cache.PreferenceCache;

/**
 * One answer kept as a string (Gson's JSON of the response) in a preference entry; the entry's
 * rules say when it is stale. Subclasses name the entry in buildCache().
 */
public abstract class PreferenceKeySource implements Cacheable {
    private PreferenceCache cache;

    public abstract PreferenceCache buildCache();

    public final synchronized PreferenceCache getPreferenceCache() {
        if (cache == null) {
            cache = buildCache();
        }
        return cache;
    }

    /**
     * The kept string, "" when none.
     */
    public String getValue() {
        return getPreferenceCache().getValue();
    }

    public void setValue(String value) {
        getPreferenceCache().setValue(value);
    }

    /**
     * Expired when nothing is kept or a rule finds the kept answer stale.
     */
    public CachePolicy getCachePolicy() {
        PreferenceCache cache = getPreferenceCache();
        return new CachePolicy.Builder()
                .expired(cache.getValue().isEmpty() || cache.needsRefresh())
                .build();
    }

    @Override
    public void clearAll() {
        getPreferenceCache().clear();
    }
}
