/*
 * Network-only handler for ProductResponse. getState always reports expired, getCached always
 * fails with DataHandlers.CacheMissingException, and convert returns the response it was given, so
 * no product data is kept between calls.
 */
package app.cache.strategies;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.networkcache.DataHandlers;

import app.cache.CachePolicy;

import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;
import com.pf.common.utility.CacheStrategies;

import app.response.ProductResponse;

public final class ConfigCacheStrategy extends CacheStrategies.AbstractCacheHandler<ProductResponse, ProductResponse> {

    @Override
    public CachePolicy getState() {
        return new CachePolicy.Builder()
                .expired(true)
                .build();
    }

    @Override
    public ListenableFuture<ProductResponse> getCached() {
        return Futures.immediateFailedFuture(new DataHandlers.CacheMissingException());
    }

    /**
     * Identity mapping: the network response is also the result.
     */
    @Override
    public ProductResponse convert(ProductResponse responses) {
        return responses;
    }

}
