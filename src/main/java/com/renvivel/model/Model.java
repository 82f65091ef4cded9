package com.renvivel.model;

import android.net.Uri;

import androidx.annotation.Nullable;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.internal.$Gson$Types;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializer;
import com.google.gson.reflect.TypeToken;
import com.pf.common.utility.Log;

import org.json.JSONArray;

import java.io.IOException;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.Type;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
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
            .setFieldNamingStrategy(Model::jsonName)
            .registerTypeAdapterFactory(new ShadowedFields())
            .create();

    private static String jsonName(Field field) {
        return field.isAnnotationPresent(ReservedWord.class) ? field.getAnnotation(ReservedWord.class).replaceName() : field.getName();
    }

    /**
     * Models that declare a field again under a superclass's field name (Live.ListLiveResponse's
     * results and totalSize): the JSON key fills the subclass's field; the hidden one stays unset.
     */
    private static final class ShadowedFields implements TypeAdapterFactory {
        @Override
        public <T> TypeAdapter<T> create(final Gson gson, final TypeToken<T> type) {
            final Class<? super T> raw = type.getRawType();
            if (!Model.class.isAssignableFrom(raw)) {
                return null;
            }
            final Map<String, Field> fields = new LinkedHashMap<>();
            boolean shadowed = false;
            for (Class<?> c = raw; c != null && c != Object.class; c = c.getSuperclass()) {
                for (Field field : c.getDeclaredFields()) {
                    if (Modifier.isStatic(field.getModifiers()) || Modifier.isTransient(field.getModifiers())) {
                        continue;
                    }
                    if (fields.containsKey(jsonName(field))) {
                        shadowed = true;
                    } else {
                        field.setAccessible(true);
                        fields.put(jsonName(field), field);
                    }
                }
            }
            if (!shadowed) {
                return null;
            }
            return new TypeAdapter<T>() {
                @Override
                public void write(JsonWriter out, T value) throws IOException {
                    if (value == null) {
                        out.nullValue();
                        return;
                    }
                    final JsonObject json = new JsonObject();
                    try {
                        for (Map.Entry<String, Field> e : fields.entrySet()) {
                            final Object v = e.getValue().get(value);
                            if (v != null) {
                                json.add(e.getKey(), gson.toJsonTree(v, fieldType(e.getValue())));
                            }
                        }
                    } catch (IllegalAccessException e) {
                        throw new JsonParseException(e);
                    }
                    gson.toJson(json, out);
                }

                @SuppressWarnings("unchecked")
                @Override
                public T read(JsonReader in) throws IOException {
                    final JsonElement json = JsonParser.parseReader(in);
                    if (json.isJsonNull()) {
                        return null;
                    }
                    try {
                        final java.lang.reflect.Constructor<? super T> constructor = raw.getDeclaredConstructor();
                        constructor.setAccessible(true);
                        final T model = (T) constructor.newInstance();
                        for (Map.Entry<String, JsonElement> e : json.getAsJsonObject().entrySet()) {
                            final Field field = fields.get(e.getKey());
                            if (field != null) {
                                field.set(model, gson.fromJson(e.getValue(), fieldType(field)));
                            }
                        }
                        return model;
                    } catch (ReflectiveOperationException e) {
                        throw new JsonParseException(e);
                    }
                }

                private Type fieldType(Field field) {
                    return $Gson$Types.resolve(type.getType(), raw, field.getGenericType());
                }
            };
        }
    }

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
