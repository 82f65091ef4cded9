/*
 * Wraps a non-empty string as a one-element JSON array; null or "" gives an empty array, never
 * null.
 */
package app.zendemex;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import org.json.JSONArray;

public final class JsonArrays {
    @NonNull public static JSONArray toJsonArray(String value) {
        JSONArray list = new JSONArray();
        if (!TextUtils.isEmpty(value))
            list.put(value);
        return list;
    }
}
