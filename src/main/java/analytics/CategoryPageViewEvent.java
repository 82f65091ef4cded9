/*
 * Logs a category page view on construction, with the category as its only parameter, then calls
 * send.
 */
package analytics;

import tracking.EventLogger;

import java.util.HashMap;
import java.util.Map;

public class CategoryPageViewEvent extends EventLogger {
    public CategoryPageViewEvent(String category) {
        super("BC_PageView_Category");
        Map<String, String> map = new HashMap<>();
        map.put("category", category);
        addParams(map);
        send();
    }
}
