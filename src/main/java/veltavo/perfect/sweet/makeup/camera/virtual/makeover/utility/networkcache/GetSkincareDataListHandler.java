/*
 * Cache handler for the skincare brand response, read through the shared skincare data list cache
 * helper unchanged.
 */
package veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.networkcache;

import app.skincare.BrandResponse;

public class GetSkincareDataListHandler extends ApiCacheHandler<BrandResponse, BrandResponse> {
    public GetSkincareDataListHandler() {
        super(CacheProviders.JSONCacheProviders.INSTANCE.skincareDataListCacheHelper);
    }
}
