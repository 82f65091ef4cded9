/*
 * Parses a list response that also carries the server's current time, along with the total count.
 * On failure the error is logged, totalSize is set to 0 and results becomes an empty list.
 */
package app.network.response;

import com.renvivel.model.Model;
import com.pf.common.utility.Log;

import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

public class TimedResponse<T extends Model> extends BaseResponse<T>
{
    public Date currentTime = null;

    public TimedResponse(Class<T> modelClass, String response)
    {
        super();
        try {
            JSONObject jObj = new JSONObject(response);
            totalSize = jObj.optInt("totalSize", 0);

            long time = jObj.optLong("currentTime", 0);
            // When the key is absent or its value is 0, currentTime stays null.
            if (time != 0) {
                // time is in milliseconds
                currentTime = new Date(time);
            }

            // If this lookup throws, currentTime keeps any value already set, while totalSize and
            // results are reset.
            JSONArray array = jObj.getJSONArray("results");
            Log.verboseArgs("Success on getting result; totalSize: ", totalSize);

            results = Model.parseList(modelClass, array);
        } catch (Exception e) {
            Log.errorArgs(e);
            totalSize = 0;
            results = new ArrayList<>();
        }
    }
}
