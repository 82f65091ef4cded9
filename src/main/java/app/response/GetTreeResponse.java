/*
 * Parses a makeup category tree. The string constructor checks the base status, then MakeupTree
 * reads the "makeupItemTree" array into MakeupCategory nodes. Each node holds MakeupItemRef
 * entries and nested subcategories, which are built recursively. Elements that fail to parse are
 * stored as null rather than dropped, so list positions match the JSON arrays and callers must
 * null-check entries. The other two constructors take a ready tree or none; both leave json null
 * and status OK through ApiResponse's default constructor.
 */
package app.response;

import com.torletro.youcammakeup.kernelctrl.networktaskmanager.YMKNetworkAPI;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetTreeResponse extends ApiResponse {
    public final String logTag = "GetTreeResponse";
    /**
     * Stays null when the reply status is not OK or when the no-argument constructor is used.
     */
    public MakeupTree tree = null;

    public GetTreeResponse() {
    }

    public GetTreeResponse(MakeupTree tree) {
        this.tree = tree;
    }

    public GetTreeResponse(String json) throws IOException, JSONException {
        super(json);
        if (status != YMKNetworkAPI.ResponseStatus.OK) {
            return;
        }

        // Unlike the per-category catches, a missing "makeupItemTree" array throws JSONException
        // out of this constructor.
        tree = new MakeupTree(this.json);
    }

    public MakeupTree getTree() {
        return tree;
    }

    public static class MakeupTree {
        public JSONObject json;
        public List<MakeupCategory> categories;

        /**
         * Keeps the source object for getJson and sizes the list to the array length, one slot per
         * element.
         */
        public MakeupTree(JSONObject json) throws JSONException {
            this.json = json;

            JSONArray typeTrees = json.getJSONArray("makeupItemTree");
            final int treeCount = typeTrees.length();
            categories = new ArrayList<>(treeCount);
            for (int i = 0; i < treeCount; i++) {
                MakeupCategory category = null;
                try {
                    category = new MakeupCategory(typeTrees.getJSONObject(i));
                } catch (Exception ex) {
                    // A category that fails to parse is kept as null.
                    category = null;
                }

                // Null is still added so that index i here matches element i of makeupItemTree.
                categories.add(category);
            }
        }

        public List<MakeupCategory> getCategories() {
            return categories;
        }

        public JSONObject getJson() {
            return json;
        }
    }

    public static class MakeupCategory {
        public long categoryId;
        public long lastModified;
        public String internalName;
        public List<MakeupItemRef> items;
        public List<MakeupCategory> subCategoryList;

        /**
         * Empty placeholder node: -1 marks an unset id and timestamp, and both lists are empty but
         * non-null.
         */
        public MakeupCategory() {
            categoryId = -1;
            lastModified = -1;

            internalName = "";
            items = new ArrayList<>();
            subCategoryList = new ArrayList<>();
        }

        /**
         * categoryId and lastModified are parsed with Long.parseLong, so "42" becomes 42 and "abc"
         * throws NumberFormatException. Any failure propagates to the caller, which stores null
         * for this category. When "makeupItems" or "subCategoryList" is absent, the matching list
         * stays null, unlike in the no-argument constructor.
         */
        public MakeupCategory(JSONObject json) throws Exception {
            categoryId = Long.parseLong(json.getString("categoryId"));
            lastModified = Long.parseLong(json.getString("lastModified"));

            internalName = json.getString("internalName");

            JSONArray itemArray;
            if (json.has("makeupItems")) {
                itemArray = json.getJSONArray("makeupItems");
                final int itemCount = itemArray.length();

                items = new ArrayList<>(itemCount);
                for (int j = 0; j < itemCount; j++) {
                    MakeupItemRef item = null;
                    try {
                        item = new MakeupItemRef(itemArray.getJSONObject(j));
                    } catch (Exception ex) {
                        item = null;
                    }
                    items.add(item);
                }
            }

            JSONArray subArray;
            if (json.has("subCategoryList")) {
                subArray = json.getJSONArray("subCategoryList");
                final int subCount = subArray.length();

                subCategoryList = new ArrayList<>(subCount);
                for (int k = 0; k < subCount; k++) {
                    MakeupCategory sub = null;
                    try {
                        // Each subcategory is parsed by this same constructor, so depth follows
                        // the JSON nesting, and a failing subtree becomes a single null entry.
                        sub = new MakeupCategory(subArray.getJSONObject(k));
                    } catch (Exception ex) {
                        sub = null;
                    }

                    subCategoryList.add(sub);
                }
            }
        }

        public long getCategoryId() {
            return categoryId;
        }

        public long getLastModified() {
            return lastModified;
        }

        public List<MakeupCategory> getSubCategories() {
            return subCategoryList;
        }

        public List<MakeupItemRef> getItems() {
            return items;
        }

        public void setSubCategories(List<MakeupCategory> subCategories) {
            this.subCategoryList = subCategories;
        }
    }

    public static class MakeupItemRef {
        public long mkId;
        public String guid;
        public long lastModified;

        public MakeupItemRef(JSONObject json) throws Exception {
            // mkId and lastModified are required and throw when absent; guid is optional and
            // becomes "" when missing.
            mkId = json.getLong("mkId");
            guid = json.optString("guid");
            lastModified = json.getLong("lastModified");
        }

        public String getGuid() {
            return guid;
        }

        public long getLastModified() {
            return lastModified;
        }

        public long getMkId() {
            return mkId;
        }
    }
}
