/*
 * Network-only handler for plain strings: always expired, getCached always fails with
 * DataHandlers.CacheMissingException, and convert returns the string it receives, so no value
 * outlives the call.
 */
package app.cache.strategies;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.networkcache.DataHandlers;

import app.cache.CachePolicy;

import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;
import com.pf.common.utility.CacheStrategies;

public final class StringCacheStrategy extends CacheStrategies.AbstractCacheHandler<String, String> {

    @Override
    public CachePolicy getState() {
        return new CachePolicy.Builder()
                .expired(true)
                .build();
    }

    @Override
    public ListenableFuture<String> getCached() {
        return Futures.immediateFailedFuture(new DataHandlers.CacheMissingException());
    }

    /**
     * The network value is the result as is; null passes through.
     */
    @Override
    public String convert(String value) {
        return value;
    }
}
