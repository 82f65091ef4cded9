package veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.networkcache;

import androidx.annotation.CallSuper;

import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;
import com.pf.common.utility.CacheStrategies;
import com.pf.common.utility.Log;

/**
 * The abstract class handles conversion from network response to cache data, and read data back
 * from cache.
 * @param <Result> The final user consumed data type
 * @param <NetworkResponse> The raw data type fetched from network
 * @param <HELPER> The helper used to handles parsing and conversion.
 */
public abstract class CacheDataHandler<Result, NetworkResponse, HELPER extends CacheProviders.ResponseCache<Result, NetworkResponse>>
                extends CacheStrategies.AbstractCacheHandler<Result, NetworkResponse> {
    public final HELPER helper;

    public CacheDataHandler(HELPER helper){
        this.helper = helper;
    }

    /**
     * Overrides must call super, because the helper's saveAndParse is what turns the response into
     * the result.
     */
    @CallSuper
    @Override
    public Result convert(NetworkResponse response){
        Log.debug("DataHandlers", "[" + getClass().getName() + "]updateCache:" + response);
        return helper.saveAndParse(response);
    }

    /**
     * @return A ListenableFuture with cache's content if cache exists, otherwise return a failed ListenableFuture.
     */
    @Override
    public final ListenableFuture<Result> getCached() {
        // A cached value gives a completed future, a helper failure gives a failed future with
        // that throwable, and a null value gives DataHandlers.CacheMissingException. Errors reach
        // callers only through the future.
        try {
            Result result = helper.get();
            if (null != result) {
                Log.debug("DataHandlers", "[" + getClass().getName() + "]getFromCache:" + result);
                return Futures.immediateFuture(result);
            }
        } catch (Throwable throwable) {
            return Futures.immediateFailedFuture(throwable);
        }
        return Futures.immediateFailedFuture(new DataHandlers.CacheMissingException());
    }
}
