/*
 * Logs a Star of the Week action on construction, recording the operation under a fixed ver of
 * "1".
 */
package analytics;

import tracking.EventLogger;

import java.util.HashMap;
import java.util.Map;

public class StarOfTheWeekEvent extends EventLogger {
    public StarOfTheWeekEvent(String operation) {
        super("BC_Star_of_the_Week");
        Map<String, String> map = new HashMap<>();
        map.put("operation", operation);
        map.put("ver", "1");
        addParams(map);
        send();
    }
}
