/*
 * Sends a web widget event on construction carrying the operation, the post id, the ad url and a
 * fixed ver value.
 */
package analytics;

import java.util.HashMap;
import java.util.Map;

import tracking.EventLogger;

public class WebWidgetEvent extends EventLogger {
    public WebWidgetEvent(String operation, String postId, String adUrl) {
        super("BC_webWidget");

        Map<String, String> param = new HashMap<>();
        param.put("operation", operation);
        param.put("postID", postId);
        param.put("ad_url", adUrl);
        param.put("ver", "1");
        setParams(param);
        send();
    }
}
