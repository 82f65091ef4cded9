package app.eventtemplate;

import java.net.URI;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A downloadable template (a collage layout, a live frame): its guid, type, when it last changed
 * and where its package is, kept whole as JSON.
 */
public class Template {
    public final JSONObject json;
    public final String guid;
    public final String type;
    public final long lastModified;
    public final URI downloadUri;

    public Template(JSONObject json) throws JSONException {
        this.json = json;
        guid = json.getString("guid");
        type = json.optString("type");
        lastModified = json.optLong("lastModified");
        String url = json.optString("downloadUrl");
        downloadUri = url.isEmpty() ? null : URI.create(url);
    }

    public String getGuid() {
        return guid;
    }

    public String getType() {
        return type;
    }

    public long getLastModified() {
        return lastModified;
    }

    public URI getDownloadUri() {
        return downloadUri;
    }

    public JSONObject getJson() {
        return json;
    }
}
