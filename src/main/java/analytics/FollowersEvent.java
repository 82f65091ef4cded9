/*
 * Sends a follow event on construction that pairs the follower and followed ids; both must be
 * non-null because each is converted with toString.
 */
package analytics;

import java.util.HashMap;
import java.util.Map;

import tracking.EventLogger;

public class FollowersEvent extends EventLogger {
    public FollowersEvent(Long followerId, Long followingId) {
        super("BC_Followers");

        Map<String, String> param = new HashMap<>();
        param.put("followerid", followerId.toString());
        param.put("followingid", followingId.toString());
        param.put("ver", "1");
        setParams(param);
        send();
    }
}
