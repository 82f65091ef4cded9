/*
 * Stores ItemListResponse data in the CacheConfig entry given at construction and supplies the
 * conversions JsonCacheStrategy needs: toJson for writing, parse for reading the stored text back,
 * and fromNetwork passing the response through unchanged.
 */
package app.cache.strategies;

import androidx.annotation.NonNull;

import app.content.CacheConfig;
import app.response.ItemListResponse;
import app.util.Exceptions;

import org.json.JSONObject;

public final class ConfigJsonCacheStrategy extends JsonCacheStrategy<ItemListResponse, ItemListResponse> {

    public ConfigJsonCacheStrategy(@NonNull CacheConfig cacheConfig) {
        super(cacheConfig);
    }

    @NonNull
    @Override
    public JSONObject toJson(ItemListResponse response) {
        return response.toJson();
    }

    @NonNull
    @Override
    public ItemListResponse parse(String json) {
        // Construction failures go through Exceptions.propagate; JsonCacheStrategy.getCached
        // catches what is thrown and returns a failed future.
        try {
            return new ItemListResponse(json);
        } catch (Throwable e) {
            throw Exceptions.propagate(e);
        }
    }

    @NonNull
    @Override
    public ItemListResponse fromNetwork(ItemListResponse response) {
        return response;
    }
}
