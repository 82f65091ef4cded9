package com.renvivel.model;

import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.pf.common.utility.Log;

import org.json.JSONArray;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Base of the server's JSON models: a model reads itself from JSON by its field names and prints
 * itself as JSON.
 */
public class Model {
    private static final String TAG = "Model";
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    /**
     * The model as JSON.
     */
    @Override
    public String toString() {
        return toJson(this);
    }

    /**
     * Reads a T from JSON; null for null, empty or malformed JSON (logged).
     */
    @Nullable
    public static <T> T parseFromJSON(Class<T> type, @Nullable String json) {
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        try {
            return GSON.fromJson(json, type);
        } catch (JsonParseException e) {
            Log.errorThrowable(TAG, "parseFromJSON " + type.getSimpleName(), e);
            return null;
        }
    }

    /**
     * Reads a list of T from a JSON array; null for null, empty or malformed JSON (logged).
     */
    @Nullable
    public static <T> ArrayList<T> parseList(Class<T> type, @Nullable String json) {
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        try {
            return GSON.fromJson(json, TypeToken.getParameterized(ArrayList.class, type).getType());
        } catch (JsonParseException e) {
            Log.errorThrowable(TAG, "parseList " + type.getSimpleName(), e);
            return null;
        }
    }

    @Nullable
    public static <T> ArrayList<T> parseList(Class<T> type, @Nullable JSONArray array) {
        return array != null ? parseList(type, array.toString()) : null;
    }

    /**
     * Reads a JSON object of T values keyed by name; null for null, empty or malformed JSON.
     */
    @Nullable
    public static <T> JSONMap<T> parseMap(Class<T> type, @Nullable String json) {
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        try {
            final Type mapType = TypeToken.getParameterized(HashMap.class, String.class, type).getType();
            final Map<String, T> values = GSON.fromJson(json, mapType);
            final JSONMap<T> map = new JSONMap<>();
            if (values != null) {
                map.putAll(values);
            }
            return map;
        } catch (JsonParseException e) {
            Log.errorThrowable(TAG, "parseMap " + type.getSimpleName(), e);
            return null;
        }
    }

    /**
     * Any object (a model, list or map) as JSON.
     */
    public static String toJson(@Nullable Object value) {
        return GSON.toJson(value);
    }

    /**
     * Tags a model class that is kept as it is (no field renaming) when the app is shrunk.
     */
    public interface Marker {
    }

    /**
     * A JSON object of models keyed by name.
     */
    public static class JSONMap<T> extends HashMap<String, T> {
        @Override
        public String toString() {
            return toJson(this);
        }
    }
}
