/*
 * Logs search result events in two forms that share ver "3". One records an operation, optional
 * search content and the source. The other records the source with a caller-formatted staytime
 * string.
 */
package analytics;

import tracking.EventLogger;

import java.util.HashMap;
import java.util.Map;

public class SearchResultEvent extends EventLogger {

    public SearchResultEvent(String operation, String content, String source) {
        super("BC_Search_Result");
        Map<String, String> map = new HashMap<>();
        map.put("operation", operation);
        // Content is kept only when non-null and under 50 characters. A 49-character query is
        // sent, while one of 50 or more drops the content key.
        if (content != null && content.length() < 50) {
            map.put("content", content);
        }
        map.put("source", source);
        map.put("ver", "3");
        addParams(map);
        send();
    }

    public SearchResultEvent(String source, String staytime) {
        super("BC_Search_Result");
        Map<String, String> map = new HashMap<>();
        map.put("source", source);
        map.put("staytime", staytime);
        map.put("ver", "3");
        addParams(map);
        send();
    }
}
