/*
 * Parses a JSON response body into a page of models together with the total count, a sequence
 * string and dynamic text tags. When the model class is a PostBase type and tags are present, a
 * text map built from those tags is attached to every parsed post that has tags. If any step
 * throws, the error is logged and totalSize is set to 0 and results to an empty list. Subclasses
 * call the no-argument constructor and fill these fields from their own parsing.
 */
package app.network.response;

import com.torletro.beautycircle.model.DynamicTextTag;
import com.torletro.beautycircle.model.PostBase;
import com.renvivel.model.Model;
import com.pf.common.utility.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import app.util.CollectionUtils;

import org.json.JSONArray;
import org.json.JSONObject;

public class BaseResponse<T>
{
    public Integer totalSize = null;
    public ArrayList<T> results = null;
    public String seq = null;
    public List<DynamicTextTag> dynamicTexts = null;

    public BaseResponse()
    {
    }

    /**
     * @param response json style
     */
    public BaseResponse(Class<T> modelClass, String response)
    {
        try {
            JSONObject jObj = new JSONObject(response);
            // A missing "totalSize" key gives 0, so after a successful parse this field is never
            // null.
            totalSize = jObj.optInt("totalSize", 0);
            seq = jObj.optString("seq", null);
            // getJSONArray throws when "results" is absent or not an array, which sends control to
            // the catch block.
            JSONArray array = jObj.getJSONArray("results");
            results = Model.parseList(modelClass, array);
            dynamicTexts = Model.parseList(DynamicTextTag.class, jObj.optJSONArray("dyTxts"));

            // The isAssignableFrom check is what makes the unchecked PostBase cast below hold for
            // each element.
            if (PostBase.class.isAssignableFrom(modelClass) && !CollectionUtils.isEmpty(dynamicTexts)) {
                // One map instance is built and shared by every post in this page.
                Map<String, String> map = DynamicTextTag.toTextMap(dynamicTexts);
                if (results != null) {
                    for (T model : results) {
                        PostBase post = (PostBase) model;
                        if (post != null && post.tags != null) {
                            post.tags.dynamicTextMap = map;
                        }
                    }
                }
            }

        } catch (Exception e) {
            Log.errorArgs(e);
            totalSize = 0;
            results = new ArrayList<>();
        }
    }
}
