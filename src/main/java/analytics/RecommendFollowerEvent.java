/*
 * Sends recommended-follower events on construction; the short form carries the operation and
 * source, and the long form also carries the item's index and recommended type.
 */
package analytics;

import java.util.HashMap;
import java.util.Map;

import tracking.EventLogger;

public class RecommendFollowerEvent extends EventLogger {
    public RecommendFollowerEvent(String operation, String source) {
        super("BC_Recommend_Follower");

        Map<String, String> param = new HashMap<>();
        param.put("operation", operation);
        param.put("source", source);
        param.put("ver", "2");
        setParams(param);
        send();
    }

    public RecommendFollowerEvent(String operation, String source, String index, String type) {
        super("BC_Recommend_Follower");

        Map<String, String> param = new HashMap<>();
        param.put("operation", operation);
        param.put("source", source);
        // index and type are passed as strings and sent unchanged, including null.
        param.put("index", index);
        param.put("recommended_type", type);
        param.put("ver", "2");
        setParams(param);
        send();
    }
}
