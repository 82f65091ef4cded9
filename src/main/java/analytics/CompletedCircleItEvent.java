/*
 * Logs a completed Circle It action on construction, with a single type parameter, then calls
 * send.
 */
package analytics;

import tracking.EventLogger;

import java.util.HashMap;
import java.util.Map;

public class CompletedCircleItEvent extends EventLogger {
    public CompletedCircleItEvent(String type) {
        super("BC_Completed_Circle_It");
        Map<String, String> map = new HashMap<>();
        map.put("type", type);
        addParams(map);
        send();
    }
}
