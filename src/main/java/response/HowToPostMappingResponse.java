package response;

import java.io.IOException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.response.ApiResponse;

/**
 * The community's how-to posts mapped to the looks they teach (cached as
 * BC_HOW_TO_POST_MAPPING_TO_LOOK). Each entry of "results" names a look guid and the id of its
 * how-to post ("tutorialLink"), which ActivityLauncher.startYmkHowTo opens.
 */
public class HowToPostMappingResponse extends ApiResponse {

    public HowToPostMappingResponse(String json) throws IOException, JSONException {
        super(json);
    }

    /** The look guid (lowercased, as the callers look it up) to its entry. */
    public Map<String, Entry> toMap() {
        return fromJson(json);
    }

    /** Reads a response body (fresh or cached); an empty map when there is none. */
    public static Map<String, Entry> fromJson(JSONObject json) {
        if (json == null) {
            return Collections.emptyMap();
        }
        JSONArray results = json.optJSONArray("results");
        if (results == null) {
            return Collections.emptyMap();
        }
        Map<String, Entry> map = new HashMap<>();
        for (int i = 0; i < results.length(); i++) {
            JSONObject item = results.optJSONObject(i);
            if (item == null || item.optString("lookGuid").isEmpty()) {
                continue;
            }
            Entry entry = new Entry(item.optString("lookGuid"), item.optLong("tutorialLink"));
            map.put(entry.lookGuid.toLowerCase(Locale.US), entry);
        }
        return map;
    }

    public static class Entry {
        public final String lookGuid;
        /** The id of the how-to post. */
        public final long tutorialLink;

        public Entry(String lookGuid, long tutorialLink) {
            this.lookGuid = lookGuid;
            this.tutorialLink = tutorialLink;
        }
    }
}
