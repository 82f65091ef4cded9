/*
 * Generic always-miss handler: getState always reports expired, convert returns its input, and
 * getCached fails with a plain RuntimeException rather than DataHandlers.CacheMissingException.
 */
package app.cache.strategies;

import app.cache.CachePolicy;

import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;
import com.pf.common.utility.CacheStrategies;

public final class CacheMissOnlyStrategy<T> extends CacheStrategies.AbstractCacheHandler<T, T> {

    @Override
    public CachePolicy getState() {
        return new CachePolicy.Builder()
                .expired(true)
                .build();
    }

    @Override
    public T convert(T response) {
        return response;
    }

    /**
     * The failure is a bare RuntimeException with the message "cache miss".
     */
    @Override
    public ListenableFuture<T> getCached() {
        return Futures.immediateFailedFuture(new RuntimeException("cache miss"));
    }

}
