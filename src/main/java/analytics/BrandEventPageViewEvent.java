/*
 * Logs a brand-event page view on construction, carrying the brand event id, source type and
 * service type in one map that goes to addParams before send is called.
 */
package analytics;

import tracking.EventLogger;

import java.util.HashMap;
import java.util.Map;

public class BrandEventPageViewEvent extends EventLogger {
    public BrandEventPageViewEvent(String brandEventId, String sourceType, String serviceType) {
        super("BC_PageView_BrandEvent");
        Map<String, String> map = new HashMap<>();
        map.put("brand_event_id", brandEventId);
        map.put("source_type", sourceType);
        map.put("service_type", serviceType);
        addParams(map);
        send();
    }
}
