/*
 * Holds one film's JSON and pulls out its id, description and thumbnail when it is built.
 */
package app.metadata;

import android.net.Uri;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One beauty-tips film of a category: its id, description and thumbnail, kept whole as JSON.
 */
public class BeautyFilm {
    public final JSONObject json;
    public final long id;
    public final String description;
    public final Uri thumbnailUrl;

    public BeautyFilm(JSONObject json) throws JSONException {
        this.json = json;
        // filmId is required: without it the constructor throws JSONException, while a missing
        // description becomes an empty string.
        id = json.getLong("filmId");
        description = json.optString("description");
        String thumbnail = json.optString("thumbnailUrl");
        // An empty or missing thumbnailUrl gives null rather than a parsed empty Uri.
        thumbnailUrl = thumbnail.isEmpty() ? null : Uri.parse(thumbnail);
    }

    public long getId() {
        return id;
    }

    public String getDescription() {
        return description;
    }

    public Uri getThumbnailUrl() {
        return thumbnailUrl;
    }

    public JSONObject getJson() {
        return json;
    }
}
