/*
 * Logs a brand-event list page view the moment it is constructed, with service_type as its only
 * parameter, passed to addParams and then send.
 */
package analytics;

import tracking.EventLogger;

import java.util.HashMap;
import java.util.Map;

public class BrandEventListPageViewEvent extends EventLogger {
    public BrandEventListPageViewEvent(String serviceType) {
        super("BC_PageView_BrandEvent_List");
        Map<String, String> map = new HashMap<>();
        map.put("service_type", serviceType);
        addParams(map);
        send();
    }
}
