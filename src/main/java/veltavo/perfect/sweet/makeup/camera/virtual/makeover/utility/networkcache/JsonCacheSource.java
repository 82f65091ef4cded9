package veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.networkcache;

import androidx.annotation.Nullable;

import app.cache.CachePolicy;
import app.cache.PreferenceCache;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One JSON answer kept in a preference entry; the entry's rules (its age, the language, the
 * country) say when it is stale. Subclasses name the entry in buildCache().
 */
public abstract class JsonCacheSource implements Cacheable {
    private PreferenceCache cache;

    public abstract PreferenceCache buildCache();

    public final synchronized PreferenceCache getPreferenceCache() {
        if (cache == null) {
            cache = buildCache();
        }
        return cache;
    }

    /**
     * The kept answer, or null when none is kept or it does not parse.
     */
    @Nullable
    public JSONObject getValue() {
        String value = getPreferenceCache().getValue();
        if (value.isEmpty()) {
            return null;
        }
        try {
            return new JSONObject(value);
        } catch (JSONException e) {
            return null;
        }
    }

    public void setValue(JSONObject json) {
        getPreferenceCache().setValue(json.toString());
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

    @Nullable
    public JSONObject load() {
        return getValue();
    }

    public void save(JSONObject json) {
        setValue(json);
    }

    public void clear() {
        clearAll();
    }

    /**
     * Drops the kept answer and its rule stamps.
     */
    public void reset() {
        clearAll();
    }

    @Override
    public void clearAll() {
        getPreferenceCache().clear();
    }
}
