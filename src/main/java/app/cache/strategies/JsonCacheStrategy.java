/*
 * Base for handlers that keep one response as JSON in a CacheConfig entry. Subclasses provide
 * toJson, parse and fromNetwork, while the final convert, getCached and getState bind those hooks
 * to the entry, so writing, reading and the expiry check all use the same store.
 */
package app.cache.strategies;

import androidx.annotation.NonNull;

import app.cache.CachePolicy;

import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;
import com.pf.common.utility.CacheStrategies;

import checks.Preconditions2;

import org.json.JSONObject;

import app.content.CacheConfig;

public abstract class JsonCacheStrategy<Result, NetworkResponse> extends CacheStrategies.AbstractCacheHandler<Result, NetworkResponse> {

    public final CacheConfig store;

    public JsonCacheStrategy(@NonNull CacheConfig store) {
        this.store = Preconditions2.checkNotNull(store);
    }

    @NonNull
    public abstract JSONObject toJson(NetworkResponse response);

    @NonNull
    public abstract Result parse(String json);

    @NonNull
    public abstract Result fromNetwork(NetworkResponse response);

    @Override
    public final Result convert(NetworkResponse response) {
        // The JSON goes to store.removeObject, then store.reset runs, then fromNetwork maps the
        // response; if toJson throws, neither store call happens.
        JSONObject json = toJson(response);
        store.removeObject(json);
        store.reset();
        return fromNetwork(response);
    }

    @Override
    public final ListenableFuture<Result> getCached() {
        // Both an empty entry (NullPointerException) and a parse failure reach the caller as a
        // failed future, never as a thrown exception.
        try {
            if (store.getJsonObject() != null) {
                return Futures.immediateFuture(parse(store.getJsonObject().toString()));
            }
            return Futures.immediateFailedFuture(new NullPointerException());
        } catch (Throwable e) {
            return Futures.immediateFailedFuture(e);
        }
    }

    @Override
    public final CachePolicy getState() {
        return new CachePolicy.Builder()
                .expired(store.isExpired())
                .build();
    }
}
