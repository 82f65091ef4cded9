package app.response;

import app.makeup.MakeupCategory;

import com.torletro.youcammakeup.kernelctrl.networktaskmanager.YMKNetworkAPI;
import com.pf.common.utility.Log;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CategoryResponse extends ApiResponse {
    public final String tag = "GetCategoryResponse";
    public List<MakeupCategory> categories;

    public CategoryResponse() {}

    /**
     * A non-OK status gives an empty list, so categories is not null after this constructor.
     */
    public CategoryResponse(String page) throws IOException, JSONException {
        super(page);
        if (status != YMKNetworkAPI.ResponseStatus.OK) {
            categories = new ArrayList<>();
            return;
        }

        final JSONObject root = json;

        final JSONArray categoryArrJSON = root.getJSONArray("categoryList");
        final int arrLen = categoryArrJSON.length();
        categories = new ArrayList<>(arrLen);

        // An entry that fails to build is logged and left out, so later categories shift down one
        // position.
        for (int i = 0; i < arrLen; i++) {
            try {
                categories.add(new MakeupCategory(categoryArrJSON.getJSONObject(i)));
            } catch (Exception e) {
                Log.debugThrowable(tag,
                        "makeup category json parsing failed: " + categoryArrJSON.getJSONObject(i),
                        e);
            }
        }
    }

    public List<MakeupCategory> getCategories() {
        return categories;
    }
}
