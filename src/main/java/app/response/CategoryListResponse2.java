/*
 * Parses a category listing into Category objects plus a total count; a non-OK status leaves
 * categories null and totalCount 0, and the no-argument constructor and setters let a caller build
 * one by hand.
 */
package app.response;

import app.metadata.Category;

import com.torletro.youcammakeup.kernelctrl.networktaskmanager.YMKNetworkAPI;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CategoryListResponse2 extends ApiResponse {
    public int totalCount;

    public Collection<Category> categories;

    public CategoryListResponse2() {}

    public CategoryListResponse2(String page) throws IOException, JSONException {
        super(page);
        if (this.status != YMKNetworkAPI.ResponseStatus.OK) {
            this.categories = null;
            this.totalCount = 0;
            return;
        }

        JSONObject rootJSON = this.json;

        // parse categories
        JSONArray categoryArray = rootJSON.getJSONArray("categoryList");
        int count = categoryArray.length();
        categories = new ArrayList<>(count);

        for (int i = 0; i < count; i++) {
            // The cast sits outside the try, so an entry that is not a JSON object throws
            // ClassCastException out of the constructor.
            JSONObject categoryJSON = (JSONObject)categoryArray.get(i);

            try {
                Category category = new Category(categoryJSON);
                categories.add(category);
            } catch (Exception ignore) {
                categories.add(null);
            }
        }

        // parse total count
        totalCount = rootJSON.getInt("totalCount");
    }

    public Collection<Category> getCategories() {
        return categories;
    }

    public void setCategories(Collection<Category> categories) {
        this.categories = categories;
    }

    public void setTotalCount(int totalCount) {
        this.totalCount = totalCount;
    }
}
