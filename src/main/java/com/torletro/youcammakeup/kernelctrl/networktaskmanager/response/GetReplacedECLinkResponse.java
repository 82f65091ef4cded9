/*
 * Reads the links array into ECLink entries, each with its page id and its parsed items, and
 * getLinks returns them in array order.
 */
package com.torletro.youcammakeup.kernelctrl.networktaskmanager.response;

import android.net.Uri;

import app.response.ApiResponse;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The shop links that replace a promotion page's own: per page id, the items (a SKU guid, and
 * optionally one of its item guids) and the link each one opens.
 */
public class GetReplacedECLinkResponse extends ApiResponse {
    public final List<ECLink> links;

    public GetReplacedECLinkResponse(String json) throws IOException, JSONException {
        super(json);
        // An absent or non-array links value gives an empty, immutable list rather than null.
        JSONArray array = this.json.optJSONArray("links");
        if (array == null) {
            links = Collections.emptyList();
            return;
        }
        List<ECLink> list = new ArrayList<>(array.length());
        for (int i = 0; i < array.length(); i++) {
            // Entries that are not objects are dropped, both here and in each link's items array.
            JSONObject link = array.optJSONObject(i);
            if (link != null) {
                list.add(new ECLink(link));
            }
        }
        links = list;
    }

    public List<ECLink> getLinks() {
        return links;
    }

    public static final class ECLink {
        public final String id;
        public final List<ECLinkItem> items = new ArrayList<>();

        public ECLink(JSONObject json) {
            // optString without a fallback gives an empty string for an absent key, so id, guid
            // and itemGuid are never null.
            id = json.optString("id");
            // A link with no items array keeps an empty items list.
            JSONArray array = json.optJSONArray("items");
            if (array != null) {
                for (int i = 0; i < array.length(); i++) {
                    JSONObject item = array.optJSONObject(i);
                    if (item != null) {
                        items.add(new ECLinkItem(item));
                    }
                }
            }
        }
    }

    public static final class ECLinkItem {
        public final String guid;
        public final String itemGuid;
        public final Uri link;

        public ECLinkItem(JSONObject json) {
            guid = json.optString("guid");
            itemGuid = json.optString("itemGuid");
            String url = json.optString("link");
            // An empty or absent link becomes a null Uri; Uri.parse does not validate, so any
            // other text becomes a Uri.
            link = url.isEmpty() ? null : Uri.parse(url);
        }
    }
}
