/*
 * Logs a comment action on construction, recording the operation, page type and source under a
 * fixed ver of "1".
 */
package analytics;

import tracking.EventLogger;

import java.util.HashMap;
import java.util.Map;

public class CommentEvent extends EventLogger {
    public CommentEvent(String operation, String pageType, String source) {
        super("BC_Comment");
        Map<String, String> map = new HashMap<>();
        map.put("operation", operation);
        map.put("page_type", pageType);
        map.put("source", source);
        map.put("ver", "1");
        addParams(map);
        send();
    }
}
