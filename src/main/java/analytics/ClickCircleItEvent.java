/*
 * Logs a Circle It click on construction, with a single type parameter, then calls send.
 */
package analytics;

import tracking.EventLogger;

import java.util.HashMap;
import java.util.Map;

public class ClickCircleItEvent extends EventLogger {
    public ClickCircleItEvent(String type) {
        super("BC_Click_Circle_It");
        Map<String, String> map = new HashMap<>();
        map.put("type", type);
        addParams(map);
        send();
    }
}
