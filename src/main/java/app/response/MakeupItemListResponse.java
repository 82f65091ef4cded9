/*
 * Parses a page of makeup item metadata from "itemList", optionally appended after items from an
 * earlier page, together with the server's totalCount. Both string constructors call loadItems
 * right after ApiResponse has parsed the body and status.
 */
package app.response;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.database.ymk.makeup.MakeupItemMetadata;

import com.torletro.youcammakeup.kernelctrl.networktaskmanager.YMKNetworkAPI;

import java.io.IOException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MakeupItemListResponse extends ApiResponse {
    public List<MakeupItemMetadata> items;

    public int totalCount;

    public MakeupItemListResponse() {
    }

    /**
     * offset is the number of items already held in src, and when it is nonzero src is copied
     * first. With 20 earlier items and 10 new ones, the list holds 30, and the new ones start at
     * index 20. A ParseException for an element adds null to keep positions, and a non-OK status
     * clears both items and totalCount.
     */
    public final void loadItems(List<MakeupItemMetadata> src, int offset) throws JSONException {
        if (status != YMKNetworkAPI.ResponseStatus.OK) {
            items = null;
            totalCount = 0;
            return;
        }

        // Item list
        JSONArray itemsJson = json.getJSONArray("itemList");
        // Capacity covers both the earlier items and the new page.
        final int itemCount = offset + itemsJson.length();
        items = new ArrayList<>(itemCount);
        if (offset != 0) {
            items.addAll(src);
        }
        for (int i = 0; i < itemsJson.length(); i++) {
            try {
                MakeupItemMetadata item = new MakeupItemMetadata((JSONObject) itemsJson.get(i));
                items.add(item);
            } catch (ParseException e) {
                items.add(null);
                e.printStackTrace();
            }
        }

        // Total count
        if (json.has("totalCount")) {
            // Left at its previous value, 0 on a new object, when the key is absent.
            totalCount = json.getInt("totalCount");
        }
    }

    public MakeupItemListResponse(String json) throws IOException, JSONException {
        this(json, null);
    }

    public MakeupItemListResponse(String json, List<MakeupItemMetadata> src) throws IOException, JSONException {
        super(json);
        // A null src gives offset 0, so only the new page is kept.
        loadItems(src, src != null ? src.size() : 0);
    }

    public List<MakeupItemMetadata> getItems() {
        return items;
    }

    public int getTotalCount() {
        return totalCount;
    }

}
