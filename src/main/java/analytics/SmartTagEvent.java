/*
 * Logs a smart tag action on construction, recording the operation, the post type and, when short
 * enough, the tag text.
 */
package analytics;

import tracking.EventLogger;

import java.util.HashMap;
import java.util.Map;

public class SmartTagEvent extends EventLogger {

    public SmartTagEvent(String operation, String smartTag, String postType) {
        super("BC_Smart_Tag");
        Map<String, String> map = new HashMap<>();
        map.put("operation", operation);
        // A tag is kept only when non-null and under 50 characters. A 50-character tag is dropped.
        if (smartTag != null && smartTag.length() < 50) {
            map.put("smart_tag", smartTag);
        }
        map.put("post_type", postType);
        map.put("ver", "1");
        addParams(map);
        send();
    }
}
