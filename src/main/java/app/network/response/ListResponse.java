/*
 * Reads only the "results" array into models. totalSize, seq and dynamicTexts stay null. A parse
 * failure is logged and leaves an empty list.
 */
package app.network.response;

import com.renvivel.model.Model;
import com.pf.common.utility.Log;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ListResponse<T extends Model> extends BaseResponse<T>
{
    /**
     * @param response json style
     */
    public ListResponse(Class<T> modelClass, String response)
    {
        super();
        try {
            JSONObject jObj = new JSONObject(response);
            JSONArray array = jObj.getJSONArray("results");
            results = Model.parseList(modelClass, array);
        } catch (Exception e) {
            Log.errorArgs(e);
            results = new ArrayList<>();
        }
    }
}
