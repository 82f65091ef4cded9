/*
 * Sends a how-to event on construction, filling former_page from a static value that callers set
 * beforehand with setFormerPage and that stays until changed.
 */
package analytics;

import java.util.HashMap;
import java.util.Map;

import tracking.EventLogger;

public class HowToEvent extends EventLogger {

    public HowToEvent(String source, String operation, String postType, Long postId, long staytime) {
        super("BC_How_to");

        Map<String, String> param = new HashMap<>();
        // A null source is reported as bc.
        if (source == null) {
            param.put("source", "bc");
        } else {
            param.put("source", source);
        }

        param.put("operation", operation);
        param.put("former_page", formerPage);
        param.put("posttype", postType);
        // postId must be non-null because toString is called on it.
        param.put("post_id", postId.toString());
        if (staytime > 0) {
            param.put("staytime", Long.toString(staytime));
        }
        param.put("ver", "3");
        setParams(param);
        send();
    }

    public static String formerPage;

    static {
        // Starts empty, so former_page is sent as an empty string until a caller sets it.
        formerPage = "";
    }

    public static void setFormerPage(String value) {
        formerPage = value;
    }
}
