package app.category;

import org.json.JSONObject;

/**
 * A beauty-tips category as the status lists it: its id and the revision of its content (the
 * new-badge compares revisions).
 */
public class CategoryEntry {
    public final long id;
    public final long revision;

    public CategoryEntry(JSONObject json) {
        id = json.optLong("id");
        revision = json.optLong("revision");
    }

    public long getId() {
        return id;
    }

    public long getRevision() {
        return revision;
    }
}
