/*
 * Parses one product look record from a JSON string into final fields. Every key is optional: a
 * missing one gives 0, NaN or "" through optInt, optDouble and optString.
 */
package app.response;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class ProductLook {
    public final JSONObject json;
    public final int classId;
    public final double confidence;
    public final String lookGuid;
    public final String patternId;
    public final String skuType;
    public final String skuGuid;
    public final String skuItemGuid;

    public ProductLook(String json) throws IOException, JSONException {
        this.json = new JSONObject(json);
        classId = this.json.optInt("class_id");
        confidence = this.json.optDouble("conf");
        lookGuid = this.json.optString("look_guid");
        patternId = parsePatternId(this.json);
        skuType = this.json.optString("sku_type");
        skuGuid = this.json.optString("sku_guid");
        skuItemGuid = this.json.optString("sku_item_guid");
    }

    /**
     * A missing key yields "" from optString, and the string "null" in any case, such as "NULL",
     * is also mapped to "", so both mean no pattern.
     */
    public static String parsePatternId(JSONObject json) {
        final String pattern_id = json.optString("pattern_id");
        // A literal "null" string means there is no pattern.
        return "null".equalsIgnoreCase(pattern_id) ? "" : pattern_id;
    }

}
