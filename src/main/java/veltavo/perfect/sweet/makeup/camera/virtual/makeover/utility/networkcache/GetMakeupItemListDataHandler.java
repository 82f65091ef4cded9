/*
 * Cache handler for a makeup item list held under a key the caller supplies.
 */
package veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.networkcache;

import androidx.annotation.NonNull;

import app.cache.CachePolicy;
import app.response.MakeupItemListResponse;

public class GetMakeupItemListDataHandler extends SimpleCacheHandler<MakeupItemListResponse, MakeupItemListResponse> {
    public GetMakeupItemListDataHandler(String key) {
        super(new CacheProviders.MakeupItemListCache(key));
    }

    @NonNull
    @Override
    public String toString() {
        return "[GetMakeupItemListDataHandler, key:" + provider.key + "]";
    }

    @Override
    public CachePolicy getState() {
        // Expiry is read again on each call, so once the file cache expires, the next request for
        // the policy forces an update.
        return new CachePolicy.Builder().forceUpdate(provider.getFileCache().getStatus().expired).build();
    }
}
