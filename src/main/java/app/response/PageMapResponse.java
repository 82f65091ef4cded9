/*
 * Turns a pages array into a map from page id to Page and answers lookups for an unknown id with
 * the shared EMPTY page instead of null. PageMap wraps such a map, given directly or taken from a
 * PageMapResponse, and offers the same lookup.
 */
package app.response;

import androidx.annotation.NonNull;

import com.torletro.youcammakeup.kernelctrl.networktaskmanager.YMKNetworkAPI;

import java.io.IOException;
import java.net.URI;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PageMapResponse extends ApiResponse {
    public Map<String, Page> pageMap;

    /**
     * A non-OK status yields an empty immutable map. An OK response with no pages array also
     * yields an empty immutable map.
     */
    public PageMapResponse(final String jsonString) throws IOException, JSONException {
        super(jsonString);
        if (status != YMKNetworkAPI.ResponseStatus.OK) {
            this.pageMap = Collections.emptyMap();
            return;
        }

        final JSONObject json = this.json;
        final JSONArray pagesJSON = json.optJSONArray("pages");
        if (pagesJSON != null) {
            // Each page is stored under its id; a later entry with the same id replaces an earlier
            // one, and array slots that are not objects are skipped.
            final Map<String, Page> pages = new HashMap<>(pagesJSON.length());
            this.pageMap = pages;

            for (int i = 0; i < pagesJSON.length(); i++) {
                final JSONObject pageJSON = pagesJSON.optJSONObject(i);
                if (pageJSON != null) {
                    final Page page = new Page(pageJSON);
                    pages.put(pageJSON.optString("id"), page);
                }
            }
        } else {
            this.pageMap = Collections.emptyMap();
        }
    }

    public Page getPage(final String pageId) {
        // Only non-null pages are ever stored, so the result is never null.
        return !pageMap.containsKey(pageId) ? Page.EMPTY : pageMap.get(pageId);
    }

    public static Map getPages(PageMapResponse response) {
        return response.pageMap;
    }

    public static final class PageMap {

        public final Map<String, Page> pageMap;

        /**
         * A null map throws NullPointerException here.
         */
        public PageMap(@NonNull Map<String, Page> pageMap) {
            this.pageMap = Objects.requireNonNull(pageMap);
        }

        public Page getPage(final String pageId) {
            return !pageMap.containsKey(pageId) ? Page.EMPTY : pageMap.get(pageId);
        }

        public static PageMap of(@NonNull Map<String, Page> pageMap) {
            return new PageMap(pageMap);
        }

        public static PageMap fromResponse(@NonNull PageMapResponse res) {
            // The response constructor assigns pageMap on every path, so this only fails if the
            // field was later set to null.
            return new PageMap(getPages(res));
        }
    }

    public static class Page {
        public final JSONObject json;

        public static final Page EMPTY = new Page(new JSONObject());

        public final String id;

        public final URI pageUrl;

        public final String zipUrl;

        public Page(final JSONObject json) {
            this.json = json;
            id = json.optString("id", "0");
            // URI.create throws IllegalArgumentException for a malformed pageURL, which aborts
            // parsing of the whole response.
            pageUrl = URI.create(json.optString("pageURL", "http://none"));
            zipUrl = json.optString("pageZipURL");
        }
    }
}
