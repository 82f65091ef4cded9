/*
 * Sends a hashtag event on construction carrying the operation, the tag name and a fixed ver
 * value.
 */
package analytics;

import java.util.HashMap;
import java.util.Map;

import tracking.EventLogger;

public class HashtagEvent extends EventLogger {
    public HashtagEvent(String operation, String tagName) {
        super("BC_Hashtag");

        Map<String, String> param = new HashMap<>();
        param.put("operation", operation);
        param.put("hashtag", tagName);
        param.put("ver", "1");
        setParams(param);
        send();
    }
}
