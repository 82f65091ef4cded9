package json;

import androidx.annotation.Nullable;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;

/**
 * The app's shared Gson instance (plain Gson settings), under the names its callers use, and
 * helpers that read single values out of a JsonObject.
 */
public final class GsonHelper {

    public static final Gson gson = new Gson();
    public static final Gson GSON = gson;
    public static final Gson INSTANCE = gson;
    public static final Gson JSON_HELPER = gson;
    public static final Gson JsonCodec = gson;
    public static final Gson codec = gson;
    public static final Gson jsonCodec = gson;
    public static final Gson classCodec = gson;
    public static final Gson typedCodec = gson;
    public static final Gson googleGson = gson;
    public static final Gson serializer = gson;
    public static final Parser parser = new Parser();

    private GsonHelper() {
    }

    /** Parses JSON text into a given class, with the shared Gson. */
    public static final class Parser {
        public <T> T parseJson(@Nullable String json, Class<T> classOfT) {
            return gson.fromJson(json, classOfT);
        }
    }

    public static String toJson(@Nullable Object src) {
        return gson.toJson(src);
    }

    /**
     * The object's fields as the shared Gson writes them, as string values (nested objects and
     * arrays as their JSON text); fields Gson leaves out (nulls) are not in the map.
     */
    public static java.util.Map<String, String> toMap(@Nullable Object src) {
        java.util.Map<String, String> map = new java.util.LinkedHashMap<>();
        JsonElement tree = gson.toJsonTree(src);
        if (tree != null && tree.isJsonObject()) {
            for (java.util.Map.Entry<String, JsonElement> entry : tree.getAsJsonObject().entrySet()) {
                JsonElement value = entry.getValue();
                map.put(entry.getKey(), value.isJsonPrimitive() ? value.getAsString() : value.toString());
            }
        }
        return map;
    }

    public static <T> T fromJson(@Nullable String json, Class<T> classOfT) {
        return gson.fromJson(json, classOfT);
    }

    public static <T> T fromJson(@Nullable String json, Type typeOfT) {
        return gson.fromJson(json, typeOfT);
    }

    public static <T> T fromJson(Reader reader, Class<T> classOfT) {
        return gson.fromJson(reader, classOfT);
    }

    /** Reads UTF-8 JSON from the stream; the stream is left open. */
    public static <T> T fromJson(InputStream in, Class<T> classOfT) {
        return gson.fromJson(new InputStreamReader(in, StandardCharsets.UTF_8), classOfT);
    }

    /** The member as a string, or defaultValue when it is missing, null or not a primitive. */
    public static String getString(@Nullable JsonObject object, String key, String defaultValue) {
        final JsonElement e = object == null ? null : object.get(key);
        return e != null && e.isJsonPrimitive() ? e.getAsString() : defaultValue;
    }

    /** The member as an int, or defaultValue when it is missing, null or not a number. */
    public static int getInt(@Nullable JsonObject object, String key, int defaultValue) {
        final JsonElement e = object == null ? null : object.get(key);
        if (e == null || !e.isJsonPrimitive()) return defaultValue;
        try {
            return e.getAsInt();
        } catch (NumberFormatException | UnsupportedOperationException ex) {
            return defaultValue;
        }
    }
}
