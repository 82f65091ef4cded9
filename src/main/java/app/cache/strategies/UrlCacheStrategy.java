/*
 * Network-only handler for UrlResponse. getState always reports expired, getCached always fails
 * with DataHandlers.CacheMissingException, and convert returns the response untouched, so nothing
 * is kept.
 */
package app.cache.strategies;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.networkcache.DataHandlers;

import app.cache.CachePolicy;

import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;
import com.pf.common.utility.CacheStrategies;

import app.response.UrlResponse;

public final class UrlCacheStrategy extends CacheStrategies.AbstractCacheHandler<UrlResponse, UrlResponse> {

    @Override
    public CachePolicy getState() {
        return new CachePolicy.Builder()
                .expired(true)
                .build();
    }

    @Override
    public ListenableFuture<UrlResponse> getCached() {
        return Futures.immediateFailedFuture(new DataHandlers.CacheMissingException());
    }

    /**
     * Identity mapping; the response is neither stored nor checked.
     */
    @Override
    public UrlResponse convert(UrlResponse response) {
        return response;
    }

}
