/*
 * Parses a button-post reply into a map from each entry's "buttonId" to its "postId", but only
 * when the base status is OK; otherwise postIds stays null.
 */
package app.response;

import com.torletro.youcammakeup.kernelctrl.networktaskmanager.YMKNetworkAPI;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ButtonPostResponse extends ApiResponse {
    public Map<String, Long> postIds;

    public ButtonPostResponse(String json) throws IOException, JSONException {
        super(json);

        if (status != YMKNetworkAPI.ResponseStatus.OK) {
            return;
        }

        this.postIds = parsePostIds(this.json);
    }

    /**
     * Reads the "resultList" array; a missing array is caught and printed, and an empty map is
     * returned. Missing fields become "" and 0 through optString and optLong, and a repeated
     * buttonId keeps the last entry's postId. An element that is not an object throws
     * ClassCastException, which is not caught here.
     */
    public static Map<String, Long> parsePostIds(JSONObject json) {
        Map<String, Long> results = new HashMap<>();
        try {
            JSONArray buttonArray = json.getJSONArray("resultList");
            for(int i = 0; i < buttonArray.length(); i++) {
                results.put(((JSONObject)buttonArray.get(i)).optString("buttonId"), ((JSONObject)buttonArray.get(i)).optLong("postId"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return results;
    }

    public  Map<String, Long> getPostIds() {
        return postIds;
    }
}
