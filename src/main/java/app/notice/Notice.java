package app.notice;

import androidx.annotation.NonNull;

import org.json.JSONObject;

/**
 * One notice of the server's notice list: an id, a title and text, an optional image and link,
 * and when it was published.
 */
public final class Notice {
    public final long id;
    @NonNull
    public final String title;
    @NonNull
    public final String description;
    @NonNull
    public final String imageUrl;
    @NonNull
    public final String actionUrl;
    /**
     * Milliseconds since the epoch.
     */
    public final long publishTime;

    /**
     * A notice without an id or a title is refused (the list parser skips it).
     */
    public Notice(@NonNull JSONObject json) throws org.json.JSONException {
        id = json.getLong("id");
        title = json.getString("title");
        description = json.optString("description", "");
        imageUrl = json.optString("imageUrl", "");
        actionUrl = json.optString("actionUrl", "");
        publishTime = json.optLong("publishTime", 0L);
    }

    public long getId() {
        return id;
    }

    public boolean hasLink() {
        return !actionUrl.isEmpty();
    }
}
