package app.response;

import app.sku2.SkuInfo2;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The customers (brands) whose logos the app shows: each one's id, logo URL and when it last
 * changed.
 */
public class CustomerListResponse extends ApiResponse {
    public final List<SkuInfo2> customer;

    public CustomerListResponse(String json) throws IOException, JSONException {
        super(json);
        customer = parseCustomers(this.json);
    }

    public List<SkuInfo2> getCustomer() {
        return customer;
    }

    /**
     * The answer as it came, to be kept and read again.
     */
    public JSONObject toJson() {
        return json;
    }

    /**
     * Each customer as (id, logo URL as name, last change as timestamp); entries without a logo
     * are left out.
     */
    public static List<SkuInfo2> parseCustomers(JSONObject json) {
        List<SkuInfo2> list = new ArrayList<>();
        JSONArray array = json.optJSONArray("customer");
        if (array == null) {
            return list;
        }
        for (int i = 0; i < array.length(); i++) {
            JSONObject item = array.optJSONObject(i);
            if (item != null && !item.optString("logoUrl").isEmpty()) {
                list.add(new SkuInfo2.Builder()
                        .setSkuId(item.optLong("customerId"))
                        .setName(item.optString("logoUrl"))
                        .setTimestamp(item.optLong("lastModified"))
                        .build());
            }
        }
        return list;
    }
}
