/*
 * Logs a Try It join action on construction, recording the operation and a count of times. The
 * count is sent as-is, including zero or negative values.
 */
package analytics;

import tracking.EventLogger;

import java.util.HashMap;
import java.util.Map;

public class TryitJoinEvent extends EventLogger {
    public TryitJoinEvent(String operation, long times) {
        super("BC_Tryit_Join");
        Map<String, String> map = new HashMap<>();
        map.put("operation", operation);
        map.put("times", Long.toString(times));
        map.put("ver", "1");
        addParams(map);
        send();
    }
}
