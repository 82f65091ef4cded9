package app.response;

import androidx.annotation.Nullable;

import app.category.CategoryEntry;
import app.metadata.FilmVersion;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.database.ymk.makeup.MKCategoryV2Status;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The server's status of the content the app caches (getStatus): when the makeup categories and
 * tree, the beauty tips, the notices and the extras last changed, the film list versions, how
 * long the beauty categories stay fresh, and the key of the luxury SKU status. Each cache
 * compares its own stamp with these to decide whether to fetch again.
 */
public class BeautyProfile extends ApiResponse {
    public BeautyProfile(String json) throws IOException, JSONException {
        super(json);
    }

    /**
     * The key to ask the luxury SKU status with.
     */
    public String getStatusKey() {
        return json.optString("statusKey");
    }

    /**
     * How long (a stamp the beauty categories are compared against) the beauty categories stay.
     */
    public long getMaxAge() {
        return json.optLong("maxAge");
    }

    public Collection<FilmVersion> getFilmVersions() {
        List<FilmVersion> versions = new ArrayList<>();
        JSONArray array = json.optJSONArray("filmVersions");
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                JSONObject item = array.optJSONObject(i);
                if (item != null) {
                    versions.add(new FilmVersion(item));
                }
            }
        }
        return versions;
    }

    /**
     * The makeup categories' status, or null when missing or unreadable.
     */
    @Nullable
    public MKCategoryV2Status getCategoryStatus() {
        JSONObject status = json.optJSONObject("mkCategoryStatus");
        if (status == null) {
            return null;
        }
        try {
            return new MKCategoryV2Status(status);
        } catch (Exception e) {
            return null;
        }
    }

    @Nullable
    public MKCategoryV2Status getMakeupCategoryStatus() {
        return getCategoryStatus();
    }

    @Nullable
    public MkStatus getMkStatus() {
        JSONObject status = json.optJSONObject("mk_status");
        return status == null ? null : new MkStatus(status);
    }

    /**
     * The version of the makeup tree the server has now (the mk_status version).
     */
    @Nullable
    public TreeVersion getTreeVersion() {
        MkStatus status = getMkStatus();
        return status == null ? null : new TreeVersion(status.getVersion());
    }

    @Nullable
    public Summary getNoticeSummary() {
        JSONObject notice = json.optJSONObject("notice");
        return notice == null ? null : new Summary(notice);
    }

    @Nullable
    public TipData getTipData() {
        JSONObject tip = json.optJSONObject("beautyTip");
        return tip == null ? null : new TipData(tip);
    }

    public long getBeautyTipLastModified() {
        TipData tip = getTipData();
        return tip == null ? 0 : tip.getLastModified();
    }

    /**
     * The beauty-tips categories with their revisions, or null when the status has none.
     */
    @Nullable
    public Collection<CategoryEntry> getCategories() {
        TipData tip = getTipData();
        return tip == null ? null : tip.getCategories();
    }

    public long getExtraLastModified() {
        return json.optLong("extraLastModified");
    }

    /**
     * The status of the makeup tree as it was when a tree was kept (stored with it).
     */
    public static class MkStatus {
        public final JSONObject json;

        public MkStatus(JSONObject json) {
            this.json = json;
        }

        public JSONObject getJson() {
            return json;
        }

        public long getVersion() {
            return json.optLong("version");
        }
    }

    public static class TreeVersion {
        public final long lastModified;

        public TreeVersion(long lastModified) {
            this.lastModified = lastModified;
        }

        public long getLastModified() {
            return lastModified;
        }
    }

    public static class TipData {
        public final JSONObject json;

        public TipData(JSONObject json) {
            this.json = json;
        }

        public long getLastModified() {
            return json.optLong("lastModified");
        }

        public Collection<CategoryEntry> getCategories() {
            List<CategoryEntry> categories = new ArrayList<>();
            JSONArray array = json.optJSONArray("categories");
            if (array != null) {
                for (int i = 0; i < array.length(); i++) {
                    JSONObject item = array.optJSONObject(i);
                    if (item != null) {
                        categories.add(new CategoryEntry(item));
                    }
                }
            }
            return categories;
        }
    }

    public static class Summary {
        public final JSONObject json;

        public Summary(JSONObject json) {
            this.json = json;
        }

        public long getLastModified() {
            return json.optLong("lastModified");
        }
    }
}
