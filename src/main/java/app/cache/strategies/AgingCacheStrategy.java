/*
 * Network-only handler for AgingResponse: getState always reports expired, getCached always fails
 * with DataHandlers.CacheMissingException, and convert hands the response back unchanged, so
 * nothing is ever stored or read back.
 */
package app.cache.strategies;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.networkcache.DataHandlers;

import app.cache.CachePolicy;

import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;
import com.pf.common.utility.CacheStrategies;

import app.response.AgingResponse;

public final class AgingCacheStrategy extends CacheStrategies.AbstractCacheHandler<AgingResponse, AgingResponse> {

    @Override
    public CachePolicy getState() {
        return new CachePolicy.Builder()
                .expired(true)
                .build();
    }

    @Override
    public ListenableFuture<AgingResponse> getCached() {
        return Futures.immediateFailedFuture(new DataHandlers.CacheMissingException());
    }

    /**
     * Returns the same instance it receives, null included, with no copy or check.
     */
    @Override
    public AgingResponse convert(AgingResponse response) {
        return response;
    }

}
