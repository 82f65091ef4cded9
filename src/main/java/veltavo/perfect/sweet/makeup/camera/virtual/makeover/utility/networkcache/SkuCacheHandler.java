/*
 * Caches StoreSettingResponse for one store and effect pair, using the provider that
 * SkuStoreSettings.Provider.create returns for that pair.
 */
package veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.networkcache;

import androidx.annotation.NonNull;

import com.torletro.youcammakeup.kernelctrl.sku.SkuStoreSettings;

import app.response.StoreSettingResponse;

public final class SkuCacheHandler
        extends ApiCacheHandler<StoreSettingResponse, StoreSettingResponse> {

    public SkuCacheHandler(@NonNull String storeId, @NonNull String effectId) {
        super(SkuStoreSettings.Provider.create(storeId, effectId));
    }
}
