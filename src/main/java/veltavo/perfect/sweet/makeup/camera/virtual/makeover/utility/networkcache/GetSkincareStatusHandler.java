/*
 * Cache handler for skincare list info, read through the shared skincare status cache helper with
 * no added behavior.
 */
package veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.networkcache;

import app.skincare.SkinCareListInfo;

public class GetSkincareStatusHandler extends ApiCacheHandler<SkinCareListInfo, SkinCareListInfo> {
    public GetSkincareStatusHandler() {
        super(CacheProviders.JSONCacheProviders.INSTANCE.skincareStatusCacheHelper);
    }
}
