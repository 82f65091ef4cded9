package app.makeup;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A makeup (look) category's metadata from the server: its id, names, when it last changed and the
 * newest item id in it (maxId). changed marks a maxId that moved since the cached copy.
 */
public class MakeupCategory {
    public final JSONObject json;
    public final long categoryId;
    public final long lastModified;
    public final long maxId;
    public final String internalName;
    public final String name;
    public boolean changed;

    public MakeupCategory(JSONObject json) throws JSONException {
        this.json = json;
        categoryId = json.getLong("categoryId");
        lastModified = json.optLong("lastModified");
        maxId = json.optLong("maxId");
        internalName = json.optString("internalName");
        name = json.optString("name");
        changed = json.optBoolean("changed");
    }

    public long getCategoryId() {
        return categoryId;
    }

    public long getLastModified() {
        return lastModified;
    }

    public long getMaxId() {
        return maxId;
    }

    public String getInternalName() {
        return internalName;
    }

    public String getName() {
        return name;
    }

    public boolean isChanged() {
        return changed;
    }

    public void setChanged(boolean changed) {
        this.changed = changed;
    }

    /**
     * The metadata as JSON, with the changed mark, as the cache keeps it.
     */
    public JSONObject toJson() throws JSONException {
        JSONObject out = new JSONObject(json.toString());
        out.put("changed", changed);
        return out;
    }

    @Override
    public String toString() {
        return "MakeupCategory{" + categoryId + ", maxId=" + maxId + ", changed=" + changed + "}";
    }
}
