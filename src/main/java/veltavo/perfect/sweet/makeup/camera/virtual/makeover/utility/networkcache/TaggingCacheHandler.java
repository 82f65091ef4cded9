/*
 * Caches SkuListResponse through ApiCacheHandler, using the shared tagging helper.
 */
package veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.networkcache;

import app.response.SkuListResponse;

public class TaggingCacheHandler extends ApiCacheHandler<SkuListResponse, SkuListResponse> {


    public TaggingCacheHandler() {
        super(CacheProviders.JSONCacheProviders.INSTANCE.getTaggingCacheHelper);
    }
}
