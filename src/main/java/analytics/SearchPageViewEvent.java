/*
 * Logs a search page view on construction, recording the operation under a fixed ver of "1".
 */
package analytics;

import tracking.EventLogger;

import java.util.HashMap;
import java.util.Map;

public class SearchPageViewEvent extends EventLogger {

    public SearchPageViewEvent(String operation) {
        super("BC_PageView_Search");
        Map<String, String> map = new HashMap<>();
        map.put("operation", operation);
        map.put("ver", "1");
        addParams(map);
        send();
    }
}
