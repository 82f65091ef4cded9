/*
 * Caches PurchaseListResponse in a MakeupCollectionCache that each instance creates for the given
 * cache key.
 */
package veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.networkcache;

import androidx.annotation.NonNull;

import app.response.PurchaseListResponse;

public class KeyedCacheHandler extends CacheProviderHandler<PurchaseListResponse, PurchaseListResponse> {

    public KeyedCacheHandler(@NonNull String cacheKey) {
        super(new CacheProviders.MakeupCollectionCache(cacheKey));
    }
}
