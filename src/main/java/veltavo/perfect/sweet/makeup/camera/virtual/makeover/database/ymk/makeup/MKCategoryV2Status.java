/*
 * Parses a makeup category status JSON object into parent categories, categories and an id-keyed
 * category map, keeping the source JSON and its lastModified value. Each Category parses its own
 * sub-categories with the same constructor, so nesting goes as deep as the JSON does. Malformed
 * entries in any list are skipped one by one. A missing top-level key or an unparsable
 * lastModified aborts the whole constructor.
 */
package veltavo.perfect.sweet.makeup.camera.virtual.makeover.database.ymk.makeup;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.renvivel.model.Model;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MKCategoryV2Status {
    public List<ParentCategory> parentCategories;
    public List<Category> categories;
    public Map<Long, Category> categoryMap;
    public long lastModified;
    public JSONObject json;

    public MKCategoryV2Status(final JSONObject json) throws JSONException {
        this.json = json;
        // Numbers arrive as strings, so "1700" parses to 1700, and a non-numeric value throws
        // NumberFormatException to the caller.
        lastModified = Long.parseLong(json.getString("lastModified"));
        // getJSONArray throws if categoryList is absent or not an array, so both arrays are
        // required.
        JSONArray parentCategoryArray = json.getJSONArray("categoryList");
        // An empty array leaves parentCategories null rather than an empty list, so callers must
        // check for null.
        if (parentCategoryArray != null && parentCategoryArray.length() > 0) {
            this.parentCategories = new ArrayList<>(parentCategoryArray.length());
            for (int i = 0; i < parentCategoryArray.length(); i++) {
                try {
                    ParentCategory category = new ParentCategory(parentCategoryArray.getJSONObject(i));
                    this.parentCategories.add(category);
                } catch (Exception e) {
                    // skip entries that fail to parse
                }
            }
        }
        JSONArray categoryArray = json.getJSONArray("category");
        if (categoryArray != null && categoryArray.length() > 0) {
            this.categories = new ArrayList<>(categoryArray.length());
            // The list keeps every parsed category in order, while the map keeps the last one for
            // a repeated id.
            this.categoryMap = new HashMap<>(categoryArray.length());
            for (int i = 0; i < categoryArray.length(); i++) {
                try {
                    Category category = new Category(categoryArray.getJSONObject(i));
                    this.categories.add(category);
                    this.categoryMap.put(category.getCategoryId(), category);
                } catch (Exception e) {
                    // skip entries that fail to parse
                }
            }
        }
    }

    public List<Category> getCategories() {
        return categories;
    }

    public Map<Long, Category> getCategoryMap() {
        return categoryMap;
    }

    public long getLastModified() {
        return lastModified;
    }

    public JSONObject getJson() {
        return json;
    }

    public static class Category extends Model {
        public long categoryId;
        public long maxMkId;
        public CategoryMode mode;
        public boolean showNew;
        public long lastModified;

        public List<Category> subCategories;
        public Map<Long, Category> subCategoryMap;

        public Category(JSONObject json) throws JSONException {
            this.categoryId = Long.parseLong(json.getString("categoryId"));
            this.maxMkId = Long.parseLong(json.getString("maxMkId"));
            String mode = json.getString("mode");
            // Mode matching is case-sensitive: "New" and "Top" map directly, but "new" or any
            // other text becomes Normal.
            if (mode.equals("New")) {
                this.mode = CategoryMode.New;
            } else if (mode.equals("Top")) {
                this.mode = CategoryMode.Top;
            } else {
                this.mode = CategoryMode.Normal;
            }
            this.showNew = json.getBoolean("showNew");
            this.lastModified = Long.parseLong(json.getString("lastModified"));

            // Each sub-category is built by this same constructor, so it may carry its own
            // subCategoryList. The key must exist on every level, or this category itself fails
            // and is skipped by its parent.
            JSONArray subCategoryArray = json.getJSONArray("subCategoryList");
            if (subCategoryArray != null && subCategoryArray.length() > 0) {
                this.subCategories = new ArrayList<>(subCategoryArray.length());
                // An empty list leaves both subCategories and subCategoryMap null; duplicate child
                // ids keep only the last one in the map.
                this.subCategoryMap = new HashMap<>(subCategoryArray.length());
                // Errors are caught per sub-category. A bad child is skipped alone; the other
                // sub-categories are still read.
                for (int i = 0; i < subCategoryArray.length(); i++) {
                    try {
                        Category category = new Category(subCategoryArray.getJSONObject(i));
                        this.subCategories.add(category);
                        this.subCategoryMap.put(category.getCategoryId(), category);
                    } catch (Exception e) {
                        // skip entries that fail to parse
                    }
                }
            }
        }

        public long getCategoryId() {
            return categoryId;
        }

        public CategoryMode getMode() {
            return mode;
        }

        public boolean isShowNew() {
            return showNew;
        }

        public Map<Long, Category> getSubCategoryMap() {
            return subCategoryMap;
        }
    }

    /**
     * Normal is the fallback for any mode text other than New or Top.
     */
    public enum CategoryMode {
        New, Top, Normal
    }


    public static class ParentCategory {
        public long parentCategoryId;
        public long lastModified;

        /**
         * Both fields are required; a missing or non-numeric value throws, and the top-level loop
         * drops this entry.
         */
        public ParentCategory(JSONObject json) throws JSONException {
            this.parentCategoryId = Long.parseLong(json.getString("parentCategoryId"));
            this.lastModified = Long.parseLong(json.getString("lastModified"));
        }
    }
}
