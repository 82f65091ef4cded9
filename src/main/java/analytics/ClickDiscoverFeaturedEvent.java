/*
 * Logs a Discover featured-button click on construction, recording the operation and the Discover
 * tab. The ver key is fixed at "6" whatever the caller passes.
 */
package analytics;

import tracking.EventLogger;

import java.util.HashMap;
import java.util.Map;

//BC_Clicks_Discover_featured_btn
public class ClickDiscoverFeaturedEvent extends EventLogger {
    public ClickDiscoverFeaturedEvent(String operation, String discover_tab) {
        super("BC_Clicks_Discover_featured_btn");
        Map<String, String> map = new HashMap<>();
        map.put("operation", operation);
        map.put("discover_tab", discover_tab);
        map.put("ver", "6");
        addParams(map);
        send();
    }
}
