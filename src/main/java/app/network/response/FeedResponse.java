/*
 * Parses a feed page and adds a paging cursor, a group id, a list source, an event title and event
 * metadata to the base response fields. Fields are read in order, and the "results" array is
 * looked up last. If that array is missing, the fields read before it keep their values while
 * totalSize is reset to 0 and results becomes an empty list. Dynamic text tags are turned into a
 * single map and attached to each post, the same way the base class does it.
 */
package app.network.response;

import com.torletro.beautycircle.model.DynamicTextTag;
import com.torletro.beautycircle.model.PostBase;
import com.torletro.beautycircle.model.network.NetworkCommon;
import com.renvivel.model.Model;
import com.pf.common.utility.Log;

import java.util.ArrayList;
import java.util.Map;

import app.util.CollectionUtils;

import org.json.JSONArray;
import org.json.JSONObject;

public class FeedResponse<T extends Model> extends BaseResponse<T>
{
    public String groupId = null;

    public Long next = null;

    public String lSrc = null;

    public String evtTitle = null;

    public NetworkCommon.EvtMeta evtMeta = null;

    /**
     * The implicit super() call runs the empty BaseResponse constructor, so every field starts as
     * null before parsing.
     */
    public FeedResponse(Class<T> modelClass, String response)
    {
        try {
            JSONObject jObj = new JSONObject(response);

            totalSize = jObj.optInt("totalSize", 0);
            // An absent group id becomes the literal "NOT_DEFINED" rather than null.
            groupId = jObj.optString("groupId", "NOT_DEFINED");
            // An absent "next" cursor becomes 0, so callers see 0 instead of null.
            next = jObj.optLong("next", 0);
            seq = jObj.optString("seq", null);
            lSrc = jObj.optString("lSrc", null);
            evtTitle = jObj.optString("evtTitle", null);

            // The event metadata is read as a string and then parsed into its own model class.
            evtMeta = Model.parseFromJSON(NetworkCommon.EvtMeta.class, jObj.optString("evtMeta"));
            dynamicTexts = Model.parseList(DynamicTextTag.class, jObj.optJSONArray("dyTxts"));

            JSONArray array = jObj.getJSONArray("results");

            // This log line runs after the results array is found but before it is parsed.
            Log.verboseArgs("Success on getting result; totalSize: ", totalSize);

            results = Model.parseList(modelClass, array);
            if (PostBase.class.isAssignableFrom(modelClass) && !CollectionUtils.isEmpty(dynamicTexts)) {
                Map<String, String> map = DynamicTextTag.toTextMap(dynamicTexts);
                for (T model : results) {
                    PostBase post = (PostBase) model;
                    if (post != null && post.tags != null) {
                        post.tags.dynamicTextMap = map;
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
