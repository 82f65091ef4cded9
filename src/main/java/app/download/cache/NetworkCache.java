/*
 * Clears or reads the network cache state, which is a named preferences store plus the status
 * entry held by the JSON cache providers.
 */
package app.download.cache;

import androidx.annotation.Nullable;

import app.response.BeautyProfile;

import app.util.PreferencesWrapper;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.networkcache.CacheProviders;

final public class NetworkCache {
    public static final PreferencesWrapper preferences = new PreferencesWrapper("YMK_Network_Cache_Preference");

    public static void clearPreferences() {
        preferences.clearAndCommit();
    }

    /** Clears the stored responses and the cached status. */
    public static void clearAll() {
        clearPreferences();
        clearStatus();
    }

    /**
     * Empties only the status helper's cache and leaves the preferences store untouched.
     */
    public static void clearStatus() {
        CacheProviders.JSONCacheProviders.INSTANCE.
                statusHelper.getCache().clear();
    }

    /**
     * Null is a valid result here, so callers must handle it.
     */
    @Nullable
    public static BeautyProfile getStatus() {
        return CacheProviders.JSONCacheProviders.INSTANCE.
                statusHelper.
                get();
    }
}
