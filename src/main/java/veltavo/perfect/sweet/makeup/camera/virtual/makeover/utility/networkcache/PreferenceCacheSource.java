package veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.networkcache;

import androidx.annotation.Nullable;

import app.cache.CachePolicy;
import app.util.PreferencesWrapper;

/**
 * Many answers kept as strings, one preference entry per key (a product id, a collection). The
 * entries do not expire: callers compare what they keep (a lastModified) to decide. Subclasses
 * name the preferences file in createPreferences().
 */
public abstract class PreferenceCacheSource implements Cacheable {
    private PreferencesWrapper preferences;

    public abstract PreferencesWrapper createPreferences();

    public final synchronized PreferencesWrapper getPreferences() {
        if (preferences == null) {
            preferences = createPreferences();
        }
        return preferences;
    }

    /**
     * The string kept under key, or null.
     */
    @Nullable
    public String get(String key) {
        String value = getPreferences().getString(key, "");
        return value.isEmpty() ? null : value;
    }

    public void put(String key, String value) {
        getPreferences().setString(key, value);
    }

    /**
     * The string kept under key, "" when none.
     */
    public String getValue(String key) {
        return getPreferences().getString(key, "");
    }

    public void setValue(String key, String value) {
        put(key, value);
    }

    /**
     * Expired only while nothing at all is kept.
     */
    public CachePolicy getCachePolicy() {
        return new CachePolicy.Builder().expired(getPreferences().getAll().isEmpty()).build();
    }

    @Override
    public void clearAll() {
        getPreferences().clearAndCommit();
    }
}
