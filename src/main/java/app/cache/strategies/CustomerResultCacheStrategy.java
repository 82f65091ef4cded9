/*
 * Keeps ShopItemListResponse data in the CacheConfig entry passed to the constructor. It fills in
 * JsonCacheStrategy's hooks: toJson delegates to the response, parse rebuilds a response from the
 * stored text, and fromNetwork returns the network response unchanged.
 */
package app.cache.strategies;

import androidx.annotation.NonNull;

import app.util.Exceptions;

import org.json.JSONObject;

import app.content.CacheConfig;

import app.response.ShopItemListResponse;

public final class CustomerResultCacheStrategy extends JsonCacheStrategy<ShopItemListResponse, ShopItemListResponse> {

    public CustomerResultCacheStrategy(@NonNull CacheConfig cacheConfig) {
        super(cacheConfig);
    }

    @NonNull
    @Override
    public JSONObject toJson(ShopItemListResponse response) {
        return response.toJson();
    }

    @NonNull
    @Override
    public ShopItemListResponse parse(String json) {
        // Failures while building the response go through Exceptions.propagate and reach
        // JsonCacheStrategy.getCached, which turns them into a failed future.
        try {
            return new ShopItemListResponse(json);
        } catch (Throwable e) {
            throw Exceptions.propagate(e);
        }
    }

    @NonNull
    @Override
    public ShopItemListResponse fromNetwork(ShopItemListResponse response) {
        return response;
    }
}
