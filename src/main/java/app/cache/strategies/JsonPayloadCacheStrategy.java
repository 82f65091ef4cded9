/*
 * Caches ButtonPostResponse objects through JsonCacheStrategy, saving each response's own JSON and
 * rebuilding it from a string on read, while network data passes through unchanged.
 */
package app.cache.strategies;

import androidx.annotation.NonNull;

import app.content.CacheConfig;

import org.json.JSONObject;

import app.response.ButtonPostResponse;

import app.util.Exceptions;

public final class JsonPayloadCacheStrategy
        extends JsonCacheStrategy<ButtonPostResponse, ButtonPostResponse> {

    public JsonPayloadCacheStrategy(@NonNull CacheConfig cacheConfig) {
        super(cacheConfig);
    }

    @NonNull
    @Override
    public JSONObject toJson(ButtonPostResponse source) {
        return source.getJson();
    }

    @Override
    @NonNull
    public ButtonPostResponse parse(String string) {
        try {
            return new ButtonPostResponse(string);
        } catch (Throwable t) {
            // Any failure, checked ones included, is rethrown through Exceptions.propagate, so
            // parse never returns null.
            throw Exceptions.propagate(t);
        }
    }

    @NonNull
    @Override
    public ButtonPostResponse fromNetwork(ButtonPostResponse data) {
        return data;
    }
}
