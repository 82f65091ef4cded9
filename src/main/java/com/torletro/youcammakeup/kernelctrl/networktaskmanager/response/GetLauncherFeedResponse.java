/*
 * Reads the feed answer's results array into card items, in array order, keeping only each card's
 * id.
 */
package com.torletro.youcammakeup.kernelctrl.networktaskmanager.response;

import app.response.ApiResponse;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The cards of the launcher's feed, in the order the server wants them.
 */
public class GetLauncherFeedResponse extends ApiResponse {
    public final List<ResultListItem> results;

    public GetLauncherFeedResponse(String json) throws IOException, JSONException {
        super(json);
        // optJSONArray returns null when results is absent or is not an array, and that case
        // becomes an empty, immutable list rather than null.
        JSONArray array = this.json.optJSONArray("results");
        if (array == null) {
            results = Collections.emptyList();
            return;
        }
        List<ResultListItem> list = new ArrayList<>(array.length());
        for (int i = 0; i < array.length(); i++) {
            // Entries that are not objects are skipped, so a list index need not match the index
            // in the array.
            JSONObject item = array.optJSONObject(i);
            if (item != null) {
                list.add(new ResultListItem(item));
            }
        }
        results = list;
    }

    public List<ResultListItem> getResultList() {
        return results;
    }

    public static final class ResultListItem {
        public final String cardId;

        public ResultListItem(JSONObject json) {
            // Null when the card has no cardId key.
            cardId = json.optString("cardId", null);
        }
    }
}
