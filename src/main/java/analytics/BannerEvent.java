/*
 * Builds and sends a banner event on construction, carrying the given operation and a fixed ver
 * value.
 */
package analytics;

import java.util.HashMap;
import java.util.Map;

import tracking.EventLogger;

public class BannerEvent extends EventLogger {
    public BannerEvent(String operation) {
        super("BC_enable_banner");

        Map<String, String> param = new HashMap<>();
        param.put("operation", operation);
        param.put("ver", "1");
        setParams(param);
        send();
    }
}
