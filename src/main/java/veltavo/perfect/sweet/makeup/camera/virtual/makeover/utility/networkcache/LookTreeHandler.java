/*
 * Caches TreeResponse through ApiCacheHandler, using the shared look-tree helper.
 */
package veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.networkcache;

import app.response.TreeResponse;

public class LookTreeHandler extends ApiCacheHandler<TreeResponse, TreeResponse> {

    public LookTreeHandler() {
        super(CacheProviders.JSONCacheProviders.INSTANCE.getLookTreeHelper);
    }
}
