/*
 * Keeps ShoppingLinkResponse data in the CacheConfig entry given at construction, filling
 * JsonCacheStrategy's hooks: toJson delegates to the response, parse rebuilds it from stored text,
 * and fromNetwork returns the network response unchanged.
 */
package app.cache.strategies;

import androidx.annotation.NonNull;

import app.util.Exceptions;

import org.json.JSONObject;

import app.content.CacheConfig;

import app.response.ShoppingLinkResponse;

public final class ResultCacheStrategy extends JsonCacheStrategy<ShoppingLinkResponse, ShoppingLinkResponse> {


    public ResultCacheStrategy(@NonNull CacheConfig cacheConfig) {
        super(cacheConfig);
    }

    @NonNull
    @Override
    public JSONObject toJson(ShoppingLinkResponse response) {
        return response.toJson();
    }

    @NonNull
    @Override
    public ShoppingLinkResponse parse(String json) {
        // Errors from the constructor go through Exceptions.propagate and become a failed future
        // in JsonCacheStrategy.getCached.
        try {
            return new ShoppingLinkResponse(json);
        } catch (Throwable e) {
            throw Exceptions.propagate(e);
        }
    }

    @NonNull
    @Override
    public ShoppingLinkResponse fromNetwork(ShoppingLinkResponse response) {
        return response;
    }
}
