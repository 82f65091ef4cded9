/*
 * Logs a show list event on construction, recording an operation, the shared static sources value
 * and an optional live id.
 */
package analytics;

import tracking.EventLogger;

import java.util.HashMap;
import java.util.Map;

public class ShowListEvent extends EventLogger {

    /**
     * Shared by all instances. It starts as "BC_Trending_Tab" and persists until setSources
     * changes it.
     */
    static public String sources = "BC_Trending_Tab";

    public ShowListEvent(String operation) {
        this(operation, -1);
    }

    public ShowListEvent(String operation, long liveId) {
        super("BC_Show_List");
        Map<String, String> map = new HashMap<>();
        map.put("operation", operation);
        map.put("sources", sources);
        // -1 is the "no live id" sentinel used by the one-argument form. Any other value,
        // including 0, is sent.
        if (liveId != -1) {
            map.put("live_id", String.valueOf(liveId));
        }
        map.put("ver", "5");
        addParams(map);
        send();
    }

    public static void setSources(String sources) {
        ShowListEvent.sources = sources;
    }
}
