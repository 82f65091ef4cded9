/*
 * Logs video wall events on construction, recording an operation, the shared static sources value
 * and optional post status, live id, staytime and last post. The shorter constructors fill unused
 * numeric slots with -1 and the status with an empty string, so those keys are omitted. The full
 * form is where each sentinel is checked.
 */
package analytics;

import android.text.TextUtils;

import tracking.EventLogger;

import java.util.HashMap;
import java.util.Map;

public class VideoWallEvent extends EventLogger {

    /**
     * Shared by all instances. It starts as "BC_Trending_Tab" and stays until setSources replaces
     * it.
     */
    static public String sources = "BC_Trending_Tab";

    public VideoWallEvent(String operation) {
        this(operation, "", -1, -1, -1);
    }

    public VideoWallEvent(String operation, String postStatus, long liveId) {
        this(operation, postStatus, liveId, -1, -1);
    }

    public VideoWallEvent(String operation, long staytime, long lastPost) {
        this(operation, "", -1, staytime, lastPost);
    }

    public VideoWallEvent(String operation, String postStatus, long liveId, long staytime, long lastPost) {
        super("BC_video_wall");
        Map<String, String> map = new HashMap<>();
        map.put("operation", operation);
        map.put("sources", sources);
        // -1 marks an absent live id. Any other value, including 0, is recorded.
        if (liveId != -1) {
            map.put("live_id", String.valueOf(liveId));
        }
        // TextUtils.isEmpty treats both null and "" as empty, so either value omits post_status.
        if (!TextUtils.isEmpty(postStatus)) {
            map.put("post_status", postStatus);
        }
        // A staytime of -1 means not supplied. Zero is still sent.
        if (staytime != -1) {
            map.put("staytime", String.valueOf(staytime));
        }
        if (lastPost != -1) {
            map.put("last_post", String.valueOf(lastPost));
        }
        map.put("ver", "2");
        addParams(map);
        send();
    }

    public static void setSources(String sources) {
        VideoWallEvent.sources = sources;
    }
}
