/*
 * Wraps a server JSON reply. The string constructor keeps the raw text, parses it, and turns its
 * "status" field into a ResponseStatus. The no-argument constructor leaves json and rawBody null
 * with status OK. Subclasses call super first, then read json and status to decide whether to
 * parse further.
 */
package app.response;

import com.torletro.youcammakeup.kernelctrl.networktaskmanager.YMKNetworkAPI;

import java.io.IOException;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class ApiResponse {
    public final JSONObject json;
    public final YMKNetworkAPI.ResponseStatus status;
    public final String rawBody;

    public ApiResponse() {
        rawBody = null;
        json = null;
        status = YMKNetworkAPI.ResponseStatus.OK;
    }

    public ApiResponse(String json) throws IOException, JSONException {
        rawBody = json;
        this.json = new JSONObject(json);
        String s = this.json.getString("status");
        if (s == null) {
            status = YMKNetworkAPI.ResponseStatus.ERROR;
        } else {
            // Upper-casing with Locale.US lets "ok" match OK on any device locale; a string that
            // names no constant makes valueOf throw IllegalArgumentException out of the
            // constructor.
            status = YMKNetworkAPI.ResponseStatus.valueOf(s.toUpperCase(Locale.US));
        }
    }

    /** The response body as it came, for the caches that store it. */
    public JSONObject toJson() {
        return json;
    }

    public JSONObject getJson() {
        return json;
    }

    public YMKNetworkAPI.ResponseStatus getStatus() {
        return status;
    }


}
