/*
 * Base class for handlers over a JsonCache of ApiResponse types. It keeps the provider it hands to
 * CacheDataHandler, and by default getState reports that cache's own policy; GetTreeDataHandler
 * overrides this.
 */
package veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.networkcache;

import app.cache.CachePolicy;
import app.response.ApiResponse;

public abstract class ProviderCacheHandler<Result extends ApiResponse, NetworkResponse extends ApiResponse>
        extends CacheDataHandler<Result, NetworkResponse, CacheProviders.JsonCache<Result, NetworkResponse>> {

    public final CacheProviders.JsonCache<Result, NetworkResponse> provider;

    public ProviderCacheHandler(CacheProviders.JsonCache<Result, NetworkResponse> provider) {
        super(provider);
        this.provider = provider;
    }

    @Override
    public CachePolicy getState() {
        return provider.getCache().getCachePolicy();
    }
}
