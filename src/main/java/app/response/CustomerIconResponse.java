package app.response;

import app.sku2.StringPair;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The logo of each customer (brand or SKU series) asked for: its id and the URL of its icon.
 */
public class CustomerIconResponse extends ApiResponse {
    public final List<StringPair> icons;

    public CustomerIconResponse(String json) throws IOException, JSONException {
        super(json);
        JSONArray array = this.json.optJSONArray("icons");
        List<StringPair> list = new ArrayList<>();
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                JSONObject icon = array.optJSONObject(i);
                if (icon != null && !icon.optString("url").isEmpty()) {
                    list.add(new StringPair(icon.optString("customerId"), icon.optString("url")));
                }
            }
        }
        icons = list;
    }

    public CustomerIconResponse() {
        icons = Collections.emptyList();
    }

    /**
     * No icons, for when there is nothing to ask for.
     */
    public static CustomerIconResponse empty() {
        return new CustomerIconResponse();
    }

    /**
     * Each icon as (customer id, icon URL).
     */
    public Collection<StringPair> getIcons() {
        return icons;
    }
}
