package app.cache.strategies;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.networkcache.DataHandlers;

import app.cache.CachePolicy;

import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;
import com.pf.common.utility.CacheStrategies;

import app.response.Timestamp2;

/**
 * Network-only handler for Timestamp2. It is always expired and stores nothing, and getCached
 * always fails with DataHandlers.CacheMissingException.
 */
public final class TimestampCacheStrategy extends CacheStrategies.AbstractCacheHandler<Timestamp2, Timestamp2> {

    @Override
    public CachePolicy getState() {
        return new CachePolicy.Builder()
                .expired(true)
                .build();
    }

    @Override
    public ListenableFuture<Timestamp2> getCached() {
        return Futures.immediateFailedFuture(new DataHandlers.CacheMissingException());
    }

    @Override
    public Timestamp2 convert(Timestamp2 response) {
        return response;
    }

}
