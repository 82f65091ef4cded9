/*
 * Parses type and lastModified from a JSON object. lastModified is read as a string and then
 * parsed, so non-integer text throws NumberFormatException.
 */
package app.productdb;

import org.json.JSONException;
import org.json.JSONObject;

public class SkuSummary {
    public String type;
    public long lastModified;

    public SkuSummary(final JSONObject jsonObject) throws JSONException {
        type = jsonObject.getString("type");
        lastModified = Long.parseLong(jsonObject.getString("lastModified"));
    }

    public long getLastModified() {
        return lastModified;
    }

    public String getType() {
        return type;
    }
}
