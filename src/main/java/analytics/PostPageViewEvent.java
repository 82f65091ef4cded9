/*
 * Logs a post page view on construction, with the post id, source type and, when positive, the
 * time spent between the two timestamps.
 */
package analytics;

import tracking.EventLogger;

import java.util.HashMap;
import java.util.Map;

public class PostPageViewEvent extends EventLogger {
    public PostPageViewEvent(String postId, String sourceType, Long startTimeStamp, Long endTimeStamp) {
        super("BC_PageView_Post");

        // Skip if the start time stamp or the post id is invalid.
        if(startTimeStamp == 0 || postId == null || postId.equals("-1")) {
            // Returning here skips both addParams and send, so the event object exists but nothing
            // is logged.
            return;
        }

        Map<String, String> map = new HashMap<>();
        map.put("post_id", postId);
        map.put("source_type", sourceType);

        // Duration is end minus start. For example, a start of 1000 and an end of 4500 give
        // "3500", while an end at or before the start omits duration.
        long diff = endTimeStamp - startTimeStamp;
        if (diff > 0) {
            map.put("duration", String.valueOf(diff));
        }

        map.put("ver", "1");
        addParams(map);
        send();
    }
}
