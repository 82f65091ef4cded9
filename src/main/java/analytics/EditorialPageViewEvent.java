/*
 * Logs an editorial page view on construction with an operation, an optional post count and a
 * fixed ver of "1".
 */
package analytics;

import tracking.EventLogger;

import java.util.HashMap;
import java.util.Map;

public class EditorialPageViewEvent extends EventLogger {
    public EditorialPageViewEvent(String operation, long numberPost) {
        super("BC_PageView_Editorial");
        Map<String, String> map = new HashMap<>();
        map.put("operation", operation);
        // Only a positive count is recorded. Zero or negative values drop number_post rather than
        // sending them.
        if (numberPost > 0) {
            map.put("number_post", Long.toString(numberPost));
        }
        map.put("ver", "1");
        addParams(map);
        send();
    }
}
