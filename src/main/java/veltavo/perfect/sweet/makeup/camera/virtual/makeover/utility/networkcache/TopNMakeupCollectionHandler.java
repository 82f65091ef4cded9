/*
 * Caches ItemListResponse2 through ApiCacheHandler, using the shared topNMakeupCollectionHelper
 * provider.
 */
package veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.networkcache;

import app.response.ItemListResponse2;

public class TopNMakeupCollectionHandler extends ApiCacheHandler<ItemListResponse2, ItemListResponse2> {

    public TopNMakeupCollectionHandler() {
        super(CacheProviders.JSONCacheProviders.INSTANCE.topNMakeupCollectionHelper);
    }
}
