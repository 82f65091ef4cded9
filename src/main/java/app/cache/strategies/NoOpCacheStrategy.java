/*
 * Pass-through base handler: always expired, convert returns its input, and getCached returns null
 * instead of a future. CloudSettingsCacheStrategy builds on it.
 */
package app.cache.strategies;

import app.cache.CachePolicy;

import com.google.common.util.concurrent.ListenableFuture;
import com.pf.common.utility.CacheStrategies;

public class NoOpCacheStrategy<T> extends CacheStrategies.AbstractCacheHandler<T, T> {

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

    @Override
    public ListenableFuture<T> getCached() {
        return null;
    }
}
