/*
 * Turns an OK reply's "result" array into AdUnitContent items. For other statuses items is null,
 * so callers must check the status or null before use.
 */
package app.response;

import ad.unit.AdUnitContent;

import androidx.annotation.NonNull;

import com.torletro.youcammakeup.kernelctrl.networktaskmanager.YMKNetworkAPI;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ItemListResponse extends ApiResponse {
    public final List<AdUnitContent> items;

    public ItemListResponse(String json) throws IOException, JSONException {
        super(json);
        if (status != YMKNetworkAPI.ResponseStatus.OK) {
            items = null;
            return;
        }
        items = parseItems(this.json);
    }

    /**
     * A missing "result" array throws JSONException, but a bad element is skipped, so the list can
     * be shorter than the array: three elements with one failure give two items.
     */
    public static List<AdUnitContent> parseItems(@NonNull JSONObject json) throws JSONException {
        JSONArray itemsJson = json.getJSONArray("result");
        final int templateCount = itemsJson.length();
        List<AdUnitContent> items = new ArrayList<>(templateCount);
        for (int i = 0; i < templateCount; i++) {
            try {
                AdUnitContent item = new AdUnitContent(itemsJson.getJSONObject(i));
                items.add(item);
            } catch (Exception ex) {
                // Items that fail to parse are skipped.
            }
        }
        return items;
    }

    public List<AdUnitContent> getItems() {
        return items;
    }
}
