package com.torletro.you.utility;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Text helpers of the chat module. A chat message's text is kept as JSON (content, time, custom
 * fields); getField reads one field of it.
 */
public final class TextUtility {
    public static boolean isEmpty(CharSequence text) {
        return text == null || text.length() == 0;
    }

    /** The field of the JSON text as a string, or "" when the text is no JSON object or lacks it. */
    public static String getField(String json, String name) {
        if (isEmpty(json)) {
            return "";
        }
        try {
            return new JSONObject(json).optString(name, "");
        } catch (JSONException e) {
            return "";
        }
    }

    private TextUtility() {
    }
}
