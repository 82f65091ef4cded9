/*
 * Sends a freesample event on construction with the source, operation and event id, adding
 * staytime only when it is positive.
 */
package analytics;

import java.util.HashMap;
import java.util.Map;

import tracking.EventLogger;

public class EventFreesampleEvent extends EventLogger {
    public EventFreesampleEvent(String source, Long id, String operation, long staytime) {
        super("BC_Event_Freesample");

        Map<String, String> param = new HashMap<>();
        param.put("source", source);
        param.put("operation", operation);
        // id must be non-null, since toString is called on it directly.
        param.put("event_id", id.toString());
        if (staytime > 0) {
            param.put("staytime", Long.toString(staytime));
        }
        param.put("ver", "4");
        setParams(param);
        send();
    }
}
