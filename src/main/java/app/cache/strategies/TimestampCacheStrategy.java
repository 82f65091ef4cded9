/*
 * Keeps no copy of any timestamp between calls; each value handed to convert is returned to the
 * caller as the very same instance.
 */
package app.cache.strategies;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.networkcache.DataHandlers;

import app.cache.CachePolicy;

import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;
import com.pf.common.utility.CacheStrategies;

import app.response.ServerTimestamp;

/**
 * Network-only handler for ServerTimestamp. It is always expired and stores nothing, and getCached
 * always fails with DataHandlers.CacheMissingException.
 */
public final class TimestampCacheStrategy extends CacheStrategies.AbstractCacheHandler<ServerTimestamp, ServerTimestamp> {

    @Override
    public CachePolicy getState() {
        return new CachePolicy.Builder()
                .expired(true)
                .build();
    }

    @Override
    public ListenableFuture<ServerTimestamp> getCached() {
        return Futures.immediateFailedFuture(new DataHandlers.CacheMissingException());
    }

    /**
     * Returns the argument unchanged, including null, with no validation.
     */
    @Override
    public ServerTimestamp convert(ServerTimestamp response) {
        return response;
    }

}
