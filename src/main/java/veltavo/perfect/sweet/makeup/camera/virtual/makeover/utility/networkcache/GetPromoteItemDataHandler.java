/*
 * Cache handler for promote item content. The caller's key selects a helper from a shared map, and
 * an unknown key passes null to the superclass.
 */
package veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.networkcache;

import app.response.ContentListResponse;

public class GetPromoteItemDataHandler extends ApiCacheHandler<ContentListResponse, ContentListResponse> {

    public GetPromoteItemDataHandler(String key) {
        super(CacheProviders.JSONCacheProviders.INSTANCE.getPromoteItemHelperMap.get(key));
    }

}
