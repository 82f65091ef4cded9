/*
 * Keeps one response as JSON in a ModifiedDateCacheUtils slot and judges freshness by comparing a
 * given value with the date stored beside it. convert writes the JSON and stores ttl as the
 * modified date, getState reports expiry while ttl is greater than that stored date, and getCached
 * rebuilds the response from the stored JSON through the codec.
 */
package app.cache.strategies;

import androidx.annotation.NonNull;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.ModifiedDateCacheUtils;

import app.cache.CachePolicy;

import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;
import com.pf.common.utility.CacheStrategies;

import checks.Preconditions2;

import org.json.JSONObject;

public class ModifiedDateCacheStrategy<Response> extends CacheStrategies.AbstractCacheHandler<Response, Response> {

    public final long ttl;
    public final ModifiedDateCacheUtils cacheUtils;
    public final JsonCodec<Response> converter;

    public ModifiedDateCacheStrategy(long ttl, @NonNull ModifiedDateCacheUtils id,
                                     @NonNull JsonCodec<Response> converter) {
        this.ttl = ttl;
        this.cacheUtils = Preconditions2.checkNotNull(id);
        this.converter = Preconditions2.checkNotNull(converter);
    }

    @Override
    public Response convert(Response response) {
        // This check sits outside the try, so its failure reaches the caller, whereas codec or
        // storage failures below are dropped.
        Preconditions2.checkNotNull(response);
        try {
            JSONObject json = converter.toJson(response);
            cacheUtils.setCachedJson(json);
            cacheUtils.setModifiedDate(ttl);
        } catch (Throwable e) {
            // failures to cache are ignored
        }
        return response;
    }

    @Override
    public ListenableFuture<Response> getCached() {
        try {
            // A missing JSON fails the null check and, like a codec error, becomes a failed
            // future.
            return Futures.immediateFuture(converter.fromJson(Preconditions2.checkNotNull(cacheUtils.getCachedJson())));
        } catch (Throwable e) {
            return Futures.immediateFailedFuture(e);
        }
    }

    @Override
    public CachePolicy getState() {
        // Example: a ttl of 200 against a stored date of 150 is expired; after convert stores 200,
        // 200 > 200 is false and the entry is fresh.
        return new CachePolicy.Builder()
                .expired(ttl > cacheUtils.getModifiedDate())
                .build();
    }
}
