/*
 * Caches CustomerIconResponse per key in a CustomerInfoCache. getState forces a network fetch
 * whenever needsUpdate is true.
 */
package veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.networkcache;

import app.cache.CachePolicy;
import app.response.CustomerIconResponse;

public final class ExistsCheckHandler
        extends SimpleCacheHandler<CustomerIconResponse, CustomerIconResponse> {

    public final String key;

    public ExistsCheckHandler(String key) {
        super(new CacheProviders.CustomerInfoCache(key));
        this.key = key;
    }

    @Override
    public CachePolicy getState() {
        return new CachePolicy.Builder()
                .setAlwaysNetwork(needsUpdate())
                .build();
    }

    public boolean needsUpdate() {
        // A null read under the key is a miss. Otherwise the file cache's own alwaysNetwork flag
        // decides; for example, a stored entry with the flag false gives false.
        return null == provider.getFileCache().get(key)
                || provider.getFileCache().getCachePolicy().alwaysNetwork;
    }

}
