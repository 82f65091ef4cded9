package app.response;

import android.content.ContentValues;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The contests (look or collage) asked for by guid: each one's id, guid and end date, with its
 * whole JSON kept for the database cache.
 */
public class ContestListResponse extends ApiResponse {
    public final List<Contest2> contests;

    public ContestListResponse(String json) throws IOException, JSONException {
        super(json);
        JSONArray array = this.json.optJSONArray("contests");
        List<Contest2> list = new ArrayList<>();
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                JSONObject contest = array.optJSONObject(i);
                if (contest != null) {
                    list.add(new Contest2(contest));
                }
            }
        }
        contests = list;
    }

    /**
     * The contests read back from the cache.
     */
    public ContestListResponse(List<Contest2> contests) {
        this.contests = Collections.unmodifiableList(contests);
    }

    public List<Contest2> getContests() {
        return contests;
    }

    public static final class Contest2 {
        public final JSONObject json;
        public final long id;
        public final String guid;
        public final long endDate;

        public Contest2(JSONObject json) {
            this.json = json;
            id = json.optLong("id");
            guid = json.optString("guid");
            endDate = json.optLong("endDate");
        }

        /**
         * The row of the ContestCache table.
         */
        public ContentValues toContentValues() {
            ContentValues values = new ContentValues();
            values.put("ContestId", id);
            values.put("ContestGUID", guid);
            values.put("ContestEndDate", endDate);
            values.put("JsonString", json.toString());
            return values;
        }
    }
}
