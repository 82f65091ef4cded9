/*
 * Logs analytics events whose name and params arrive as JSON text, such as
 * ["YMK_Some_Event","{\"k\":\"v\"}"]. sendFromJson takes element 0 as the event name and element 1
 * as a JSON object of string params. It parses that object with Gson through parseParams and logs
 * a WebPageEvent built from both.
 */
package analytics2;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.pf.common.utility.Log;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.clflurry.FlurryEvent;

import java.lang.reflect.Type;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

public final class WebPageEvent extends FlurryEvent {
    public WebPageEvent(String event, Map<String, String> params) {
        super(event);
        mergeSessionParams(params);
    }

    public static Map<String, String> parseParams(String params) {
        Type type = new com.google.gson.reflect.TypeToken<Map<String, String>>() {}.getType();
        try {
            // Any failure, including malformed JSON, is rethrown through Throwables.propagate:
            // unchecked throwables unchanged, checked ones wrapped in RuntimeException.
            // sendFromJson does not catch these.
            return (Map<String, String>) json.GsonHelper.gson.fromJson(params, type);
        } catch (Throwable e) {
            throw com.google.common.base.Throwables.propagate(e);
        }
    }

    public static void sendFromJson(@NonNull String eventAndParams) {
        // Empty input is only logged here. Execution continues, the JSONArray constructor then
        // throws, and that exception is caught below.
        if (TextUtils.isEmpty(eventAndParams)) {
            Log.errorThrowable("YMKWebPageEvent", "event params is null!", new Throwable());
        }

        try {
            JSONArray jsonArray = new JSONArray(eventAndParams);
            String event = jsonArray.getString(0);
            // optString gives "" when element 1 is missing. A nested object is returned as its
            // JSON text, so params may be sent either quoted or unquoted.
            String jsonStringParams = jsonArray.optString(1);
            Map<String, String> paramsMap = parseParams(jsonStringParams);
            WebPageEvent webPageEvent = new WebPageEvent(event, paramsMap);
            webPageEvent.logSync();
        } catch (JSONException e) {
            Log.errorThrowable("YMKWebPageEvent", "parse event failed!", e);
        }
    }

}
