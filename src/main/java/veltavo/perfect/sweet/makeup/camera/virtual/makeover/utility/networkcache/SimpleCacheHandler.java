package veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.networkcache;

import app.response.ApiResponse;

/**
 * @param <Result>          type of final cached value
 * @param <NetworkResponse> network response data type
 */
public abstract class SimpleCacheHandler<Result extends ApiResponse, NetworkResponse extends ApiResponse>
        extends CacheDataHandler<Result, NetworkResponse, CacheProviders.KeyedFileCache<Result, NetworkResponse>> {

    /**
     * Typed copy of the keyed file cache, so subclasses can call getFileCache; no getState is
     * defined at this level.
     */
    public final CacheProviders.KeyedFileCache<Result, NetworkResponse> provider;

    public SimpleCacheHandler(CacheProviders.KeyedFileCache<Result, NetworkResponse> provider) {
        super(provider);
        this.provider = provider;
    }
}
