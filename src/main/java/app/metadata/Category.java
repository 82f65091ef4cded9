package app.metadata;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A beauty-tips category (its films are listed by BeautyFilm), kept whole as JSON.
 */
public class Category {
    public final JSONObject json;
    public final long id;
    public final String name;

    public Category(JSONObject json) throws JSONException {
        this.json = json;
        id = json.getLong("categoryId");
        name = json.optString("name");
    }

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public JSONObject getJson() {
        return json;
    }
}
