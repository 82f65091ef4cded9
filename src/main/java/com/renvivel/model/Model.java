package com.renvivel.model;

import android.net.Uri;

import androidx.annotation.Nullable;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializer;
import com.google.gson.reflect.TypeToken;
import com.pf.common.utility.Log;

import org.json.JSONArray;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Base of the app's JSON data classes: public fields, read from and written to JSON by Gson.
 * toString() gives the model as JSON. Uri fields travel as strings, Date fields as milliseconds
 * (ISO-8601 text is read too).
 */
public class Model {
    private static final String TAG = "Model";

    /** A JSON object read as a map from its keys to models (or plain values). */
    public static class JSONMap<T> extends HashMap<String, T> {
        @Override
        public String toString() {
            return toJson(this);
        }
    }

    /** Marks a model whose JSON is kept as it is (no fields are dropped). */
    public interface Marker {
    }

    private static final String[] DATE_FORMATS = {"yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", "yyyy-MM-dd'T'HH:mm:ss'Z'", "yyyy-MM-dd'T'HH:mm:ssZ", "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd"};

    private static final Gson GSON = new GsonBuilder()
            .registerTypeHierarchyAdapter(Uri.class, (JsonSerializer<Uri>) (src, type, context) -> new JsonPrimitive(src.toString()))
            .registerTypeHierarchyAdapter(Uri.class, (JsonDeserializer<Uri>) (json, type, context) -> Uri.parse(json.getAsString()))
            .registerTypeAdapter(Date.class, (JsonSerializer<Date>) (src, type, context) -> new JsonPrimitive(src.getTime()))
            .registerTypeAdapter(Date.class, (JsonDeserializer<Date>) (json, type, context) -> parseDate(json.getAsJsonPrimitive()))
            .setFieldNamingStrategy(field -> field.isAnnotationPresent(ReservedWord.class)
                    ? field.getAnnotation(ReservedWord.class).replaceName() : field.getName())
            .create();

    /** A field whose JSON name is a Java reserved word ("package"): the JSON uses replaceName. */
    @Retention(RetentionPolicy.RUNTIME)
    @Target(ElementType.FIELD)
    public @interface ReservedWord {
        String replaceName();
    }

    private static Date parseDate(JsonPrimitive value) {
        if (value.isNumber()) {
            return new Date(value.getAsLong());
        }
        final String text = value.getAsString();
        for (String format : DATE_FORMATS) {
            final SimpleDateFormat dateFormat = new SimpleDateFormat(format, Locale.US);
            dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
            try {
                return dateFormat.parse(text);
            } catch (ParseException ignored) {
            }
        }
        throw new JsonParseException("Not a date: " + text);
    }

    /** The model as JSON. */
    public String toJson() {
        return GSON.toJson(this);
    }

    @Override
    public String toString() {
        return toJson();
    }

    /** Any object (a model, a list or map of them) as JSON. */
    public static String toJson(@Nullable Object object) {
        return GSON.toJson(object);
    }

    /** The JSON text as the class, or null when the text is empty or not such JSON (unannotated: Kotlin callers read it as a platform type). */
    public static <T> T parseFromJSON(Class<T> modelClass, @Nullable String json) {
        if (json == null || json.isEmpty()) {
            return null;
        }
        try {
            return GSON.fromJson(json, modelClass);
        } catch (RuntimeException e) {
            Log.errorThrowable(TAG, "parse " + modelClass.getSimpleName(), e);
            return null;
        }
    }

    /** Each element of the JSON array text as the class; null when the text is empty or not such JSON. */
    @Nullable
    public static <T> ArrayList<T> parseList(Class<T> modelClass, @Nullable String json) {
        if (json == null || json.isEmpty()) {
            return null;
        }
        try {
            return GSON.fromJson(json, TypeToken.getParameterized(ArrayList.class, modelClass).getType());
        } catch (RuntimeException e) {
            Log.errorThrowable(TAG, "parseList " + modelClass.getSimpleName(), e);
            return null;
        }
    }

    /** Each element of the array as the class; null when the array is null. */
    @Nullable
    public static <T> ArrayList<T> parseList(Class<T> modelClass, @Nullable JSONArray array) {
        if (array == null) {
            return null;
        }
        return GSON.fromJson(array.toString(), TypeToken.getParameterized(ArrayList.class, modelClass).getType());
    }

    /** A JSON object text as a map of the class; null when the text is empty or not such JSON. */
    @Nullable
    public static <T> JSONMap<T> parseMap(Class<T> valueClass, @Nullable String json) {
        if (json == null || json.isEmpty()) {
            return null;
        }
        try {
            return GSON.fromJson(json, TypeToken.getParameterized(JSONMap.class, valueClass).getType());
        } catch (RuntimeException e) {
            Log.errorThrowable(TAG, "parse map of " + valueClass.getSimpleName(), e);
            return null;
        }
    }
}
