/*
 * Both parsers follow one pattern: an empty check, then org.json parsing, with any parse failure
 * logged under the JsonCache tag and turned into null.
 */
package app.content;

import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.pf.common.utility.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads the JSON text a cache keeps: null for an empty value or text that does not parse.
 */
public final class JsonCache {
    private static final String TAG = "JsonCache";

    private JsonCache() {
    }

    @Nullable
    public static JSONArray parseArray(@Nullable String json) {
        // TextUtils.isEmpty is true for null as well as "", so a missing cache value also gives
        // null, with no log entry.
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        try {
            return new JSONArray(json);
        } catch (JSONException e) {
            Log.errorThrowable(TAG, "parseArray", e);
            return null;
        }
    }

    @Nullable
    public static JSONObject parseObject(@Nullable String json) {
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        try {
            return new JSONObject(json);
        } catch (JSONException e) {
            Log.errorThrowable(TAG, "parseObject", e);
            return null;
        }
    }
}
