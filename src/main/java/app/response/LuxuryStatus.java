package app.response;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The customers (brands) whose luxury SKUs this device may show.
 */
public class LuxuryStatus extends ApiResponse {
    public final List<String> customerId;

    public LuxuryStatus(String json) throws IOException, JSONException {
        super(json);
        List<String> ids = new ArrayList<>();
        JSONArray array = this.json.optJSONArray("customerId");
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                ids.add(array.optString(i));
            }
        }
        customerId = ids;
    }

    public List<String> getCustomerId() {
        return customerId;
    }

    /**
     * The answer as it came, to be kept and read again.
     */
    public JSONObject toJson() {
        return json;
    }
}
