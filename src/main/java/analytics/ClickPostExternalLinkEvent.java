/*
 * Logs a click on an external link inside a post on construction, recording the post id, target
 * url and link type under a fixed ver of "3".
 */
package analytics;

import tracking.EventLogger;

import java.util.HashMap;
import java.util.Map;

public class ClickPostExternalLinkEvent extends EventLogger {
    public ClickPostExternalLinkEvent(String postId, String url, String type) {
        super("BC_Click_PostExternalLink");
        Map<String, String> map = new HashMap<>();
        map.put("post_id", postId);
        map.put("url", url);
        map.put("type", type);
        map.put("ver", "3");
        addParams(map);
        send();
    }
}
