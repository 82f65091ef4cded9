/*
 * Binds ApiCacheHandler to dalveTroIDListHelper. The cached value and the network response are
 * both DalveTroListResponse.
 */
package veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.networkcache;

import app.response.DalveTroListResponse;

public class DalveTroIdListHandler extends ApiCacheHandler<DalveTroListResponse, DalveTroListResponse> {

    public DalveTroIdListHandler() {
        // Every instance shares the one dalveTroIDListHelper.
        super(CacheProviders.JSONCacheProviders.INSTANCE.dalveTroIDListHelper);
    }
}
