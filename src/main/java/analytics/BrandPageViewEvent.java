/*
 * Logs a brand page view on construction with an operation, an optional post count and a fixed ver
 * of "1", passed to addParams and then send.
 */
package analytics;

import tracking.EventLogger;

import java.util.HashMap;
import java.util.Map;

public class BrandPageViewEvent extends EventLogger {
    public BrandPageViewEvent(String operation, long numberPost) {
        super("BC_PageView_Brand");
        Map<String, String> map = new HashMap<>();
        map.put("operation", operation);
        // A count of zero or less leaves number_post out instead of reporting it, so 5 becomes "5"
        // while 0 or -1 adds no key.
        if (numberPost > 0) {
            map.put("number_post", Long.toString(numberPost));
        }
        map.put("ver", "1");
        addParams(map);
        send();
    }
}
