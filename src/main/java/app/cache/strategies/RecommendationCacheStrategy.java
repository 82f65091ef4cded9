/*
 * Network-only handler for RecommendationResponse. Every state check reports expired, and
 * getCached fails each time with DataHandlers.CacheMissingException, so recommendations are never
 * read from storage; convert passes the fetched response straight back.
 */
package app.cache.strategies;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.networkcache.DataHandlers;

import app.cache.CachePolicy;

import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;
import com.pf.common.utility.CacheStrategies;

import app.response.RecommendationResponse;

public final class RecommendationCacheStrategy extends CacheStrategies.AbstractCacheHandler<RecommendationResponse, RecommendationResponse> {

    @Override
    public CachePolicy getState() {
        return new CachePolicy.Builder()
                .expired(true)
                .build();
    }

    @Override
    public ListenableFuture<RecommendationResponse> getCached() {
        return Futures.immediateFailedFuture(new DataHandlers.CacheMissingException());
    }

    /**
     * The response is neither stored nor altered; null is returned as null.
     */
    @Override
    public RecommendationResponse convert(RecommendationResponse response) {
        return response;
    }

}
