/*
 * Logs a view of the register signup page on construction, with sources taken from RegisterEvent,
 * an optional mkd flag and a live id.
 */
package analytics;

import tracking.EventLogger;

import java.util.HashMap;
import java.util.Map;

public class RegisterSignupPageViewEvent extends EventLogger {

    public RegisterSignupPageViewEvent(boolean mkd) {
        // The one-argument form passes a null live post id, which still puts a live_id key holding
        // null unless RegisterEvent supplies one.
        this(mkd, null);
    }

    public RegisterSignupPageViewEvent(boolean mkd, String livePostId) {
        super("BC_PageView_Register_Signup");
        Map<String, String> map = new HashMap<>();
        map.put("sources", RegisterEvent.getSourceType());
        map.put("live_id", livePostId);
        if(mkd) {
            map.put("mkd", "1");
        }

        // This later put replaces the livePostId argument whenever RegisterEvent.getLiveId is
        // non-null, so the RegisterEvent value takes precedence.
        if(RegisterEvent.getLiveId()!=null) {
            map.put("live_id", RegisterEvent.getLiveId().toString());
        }

        map.put("ver", "20");
        addParams(map);
        send();
    }
}
