/*
 * Caches a store's settings response in a named preferences store, with one entry for each store
 * and effect pair. Provider ties a Gson-parsed StoreSettingResponse to the provider-backed cache.
 * Source names the preference file and the entry's key, and sets the one-day maximum age.
 */
package com.torletro.youcammakeup.kernelctrl.sku;

import androidx.annotation.NonNull;

import app.cache.PreferenceCache;
import app.response.GsonBaseResponse;
import app.response.StoreSettingResponse;
import app.util.PreferencesWrapper;

import com.google.gson.reflect.TypeToken;

import java.util.concurrent.TimeUnit;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.networkcache.CacheProviders;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.networkcache.PreferenceKeySource;

/**
 * The settings of a brand's store (its live frames, its SKUs' shop), kept for a day per store and
 * effect.
 */
public final class SkuStoreSettings {
    /**
     * Holds only the nested types and cannot be instantiated.
     */
    private SkuStoreSettings() {
    }

    public static final class Provider extends CacheProviders.ProviderBackedCache<StoreSettingResponse, StoreSettingResponse> {
        public Provider(@NonNull String storeId, @NonNull String effectId) {
            // The entry key joins both ids with an underscore: store "s1" and effect "e2" give
            // "s1_e2".
            super(GsonBaseResponse.gson, new TypeToken<StoreSettingResponse>() {}, new Source(storeId + "_" + effectId));
        }

        public static Provider create(@NonNull String storeId, @NonNull String effectId) {
            return new Provider(storeId, effectId);
        }

        @Override
        public StoreSettingResponse saveAndParse(StoreSettingResponse response) {
            // The response arrives already parsed, so it is saved as is and returned unchanged,
            // with no second parse.
            save(response);
            return response;
        }
    }

    public static final class Source extends PreferenceKeySource {
        public final String key;

        public Source(String key) {
            this.key = key;
        }

        @Override
        public PreferenceCache buildCache() {
            // Every store and effect shares this one preference file and differs only by key; an
            // entry older than one day counts as expired.
            return new PreferenceCache.Builder(new PreferencesWrapper("com.torletro.youcammakeup.kernelctrl.sku.SkuStoreSettings"), key)
                    .withMaxAge(1L, TimeUnit.DAYS)
                    .build();
        }
    }
}
