/*
 * Base class for handlers whose cache is a ProviderBackedCache. The provider goes to
 * CacheDataHandler and is also kept in a field, so getState can read that provider's cache policy.
 */
package veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.networkcache;

import app.cache.CachePolicy;

public abstract class ApiCacheHandler<Result, NetworkResponse>
        extends CacheDataHandler<Result, NetworkResponse, CacheProviders.ProviderBackedCache<Result, NetworkResponse>> {

    public final CacheProviders.ProviderBackedCache<Result, NetworkResponse> provider;

    public ApiCacheHandler(CacheProviders.ProviderBackedCache<Result, NetworkResponse> provider) {
        super(provider);
        this.provider = provider;
    }

    @Override
    public CachePolicy getState() {
        // The policy is looked up through the provider's preferences on every call. The handler
        // itself stores no policy.
        return provider.getPreferences().getCachePolicy();
    }
}
