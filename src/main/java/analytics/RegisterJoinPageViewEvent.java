/*
 * Logs a view of the register join page on construction. Sources and the optional live id come
 * from RegisterEvent's static getters, so they reflect what was set there beforehand.
 */
package analytics;

import tracking.EventLogger;

import java.util.HashMap;
import java.util.Map;

public class RegisterJoinPageViewEvent extends EventLogger {

    public RegisterJoinPageViewEvent(boolean mkd) {
        super("BC_PageView_Register_Join");
        Map<String, String> map = new HashMap<>();
        map.put("sources", RegisterEvent.getSourceType());
        // live_id is added only when RegisterEvent holds a non-null id. mkd appears as "1" only
        // when the flag is true.
        if(RegisterEvent.getLiveId()!=null) {
            map.put("live_id", RegisterEvent.getLiveId().toString());
        }
        if(mkd) {
            map.put("mkd", "1");
        }
        map.put("ver", "17");
        addParams(map);
        send();
    }
}
