package veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.networkcache;

import app.response.TreeResponse;

/**
* A handler to get NFT look tree.
*/

public class GetNftLookTreeHandler extends ApiCacheHandler<TreeResponse, TreeResponse> {

    public GetNftLookTreeHandler() {
        // All caching behaviour comes from the shared NFT look tree helper.
        super(CacheProviders.JSONCacheProviders.INSTANCE.getNftLookTreeHelper);
    }
}
