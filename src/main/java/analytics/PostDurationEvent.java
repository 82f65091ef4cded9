package analytics;

import java.util.HashMap;
import java.util.Map;

import tracking.EventLogger;

/**
 * Time spent on a post and what was done there (postview, comment, circleIt), for the business the
 * post belongs to. Sends on construction.
 */
public class PostDurationEvent extends EventLogger {
    public PostDurationEvent(String businessId, long durationMs, String action, boolean slide, long videoDurationMs, long videoPlayMs) {
        super("BC_Post_Duration");

        Map<String, String> param = new HashMap<>();
        param.put("business_id", businessId);
        param.put("duration", Long.toString(durationMs));
        param.put("action", action);
        param.put("slide", slide ? "yes" : "no");
        param.put("video_duration", Long.toString(videoDurationMs));
        param.put("video_play", Long.toString(videoPlayMs));
        param.put("ver", "1");
        setParams(param);
        send();
    }
}
