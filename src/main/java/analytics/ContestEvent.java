/*
 * Sends a contest event when constructed, carrying the operation and event id, and adding staytime
 * only when it is positive.
 */
package analytics;

import java.util.HashMap;
import java.util.Map;

import tracking.EventLogger;

public class ContestEvent extends EventLogger {
    public ContestEvent(String operation, String eventId, long staytime) {
        super("BC_Contest");

        Map<String, String> param = new HashMap<>();
        param.put("operation", operation);
        param.put("event_id", eventId);
        // Zero or negative staytime leaves the key out, so a staytime of 0 sends no staytime
        // entry.
        if (staytime > 0) {
            param.put("staytime", Long.toString(staytime));
        }
        param.put("ver", "3");
        setParams(param);
        send();
    }
}
