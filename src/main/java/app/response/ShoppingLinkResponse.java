/*
 * On an OK reply, maps each "resultList" entry's "guid" to its "shoppingLink"; for other statuses
 * shoppingLinks stays null.
 */
package app.response;

import com.torletro.youcammakeup.kernelctrl.networktaskmanager.YMKNetworkAPI;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShoppingLinkResponse extends ApiResponse {
    public Map<String, String> shoppingLinks;

    public ShoppingLinkResponse(String json) throws IOException, JSONException {
        super(json);

        if (status != YMKNetworkAPI.ResponseStatus.OK) {
            return;
        }

        shoppingLinks = parseShoppingLinks(this.json);
    }

    /**
     * Works like the button-post parser: a missing array is printed and an empty map returned,
     * missing fields become "", and a repeated guid keeps the last link. A non-object element
     * throws ClassCastException, which is not caught here.
     */
    public static Map<String, String> parseShoppingLinks(JSONObject json) {
        Map<String, String> results = new HashMap<>();
        try {
            JSONArray postArray = json.getJSONArray("resultList");
            for(int i = 0; i < postArray.length(); i++) {
                results.put(((JSONObject)postArray.get(i)).optString("guid"), ((JSONObject)postArray.get(i)).optString("shoppingLink"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return results;
    }

    public Map<String, String> getShoppingLinks() {
        return shoppingLinks;
    }
}
