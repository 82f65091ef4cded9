/*
 * Base class for handlers backed by a KeyedPreferenceCache. The same provider goes to
 * CacheDataHandler and into a field, and getState reports the cache policy kept in that provider's
 * preferences.
 */
package veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.networkcache;

import app.cache.CachePolicy;

/**
 * @param <Result>          type of final cached value
 * @param <NetworkResponse> network response data type
 */
public abstract class CacheProviderHandler<Result, NetworkResponse>
        extends CacheDataHandler<Result, NetworkResponse, CacheProviders.KeyedPreferenceCache<Result, NetworkResponse>> {

    public final CacheProviders.KeyedPreferenceCache<Result, NetworkResponse> provider;

    public CacheProviderHandler(CacheProviders.KeyedPreferenceCache<Result, NetworkResponse> provider) {
        super(provider);
        this.provider = provider;
    }

    @Override
    public CachePolicy getState() {
        return provider.getPreferences().getCachePolicy();
    }
}
