/*
 * Parses an events reply into a map keyed by each event's id, filled only when the status is OK.
 * The map itself is created with the object, so a failed reply leaves it empty rather than null.
 */
package app.response;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.unit.event.EventUnit;

import com.torletro.youcammakeup.kernelctrl.networktaskmanager.YMKNetworkAPI;
import com.pf.common.utility.Log;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetEventsResponse extends ApiResponse {
    public final Map<String, EventUnit.Event> events = new HashMap<>();

    public GetEventsResponse(String json) throws IOException, JSONException {
        super(json);
        if (status != YMKNetworkAPI.ResponseStatus.OK) {
            return;
        }

        events.putAll(parseEvents(this.json));
    }

    /**
     * Builds an Event from each element of "results" and keys it by getId, so a later event with
     * the same id replaces the earlier one. A missing array, or a JSONException inside the loop,
     * is logged, and the events added before it are still returned.
     */
    public static Map<String, EventUnit.Event> parseEvents(JSONObject json) {
        Map<String, EventUnit.Event> results = new HashMap<>();

        try {
            JSONArray eventsArray = json.getJSONArray("results");
            for (int i = 0; i < eventsArray.length(); i++) {
                EventUnit.Event event = new EventUnit.Event((JSONObject) eventsArray.get(i));
                results.put(event.getId(), event);
            }

        } catch (JSONException e) {
            Log.errorThrowable("GetEventsResponse", "parse json exception", e);
        }

        return results;
    }

    public Map<String, EventUnit.Event> getEvents() {
        return events;
    }
}
