/*
 * Converts a response type to and from a JSONObject, with neither direction taking or returning
 * null.
 */
package app.cache.strategies;

import androidx.annotation.NonNull;

import org.json.JSONObject;

/**
 * A simple JSON converter
 */
public interface JsonCodec<Response> {
    @NonNull
    JSONObject toJson(@NonNull Response categoryNavigationResponse);

    @NonNull
    Response fromJson(@NonNull JSONObject jsonObject);
}
