/*
 * Sends a profile event on construction, tagging it with a static source that callers set
 * beforehand and that persists across events.
 */
package analytics;

import java.util.HashMap;
import java.util.Map;

import tracking.EventLogger;

public class ProfileEvent extends EventLogger {

    public static String source;

    public static String getSource() {
        return source;
    }

    public static void setSource(String s) {
        source = s;
    }

    public ProfileEvent(String operation, String pageType, String userId, String userType, String sourceOfEntrance, String campaignOfEntrance) {
        super("BC_Profile");

        Map<String, String> param = new HashMap<>();
        param.put("operation", operation);
        param.put("pagetype", pageType);
        param.put("userid", userId);
        param.put("user_type", userType);
        // Fall back to "others" when no source has been set
        if (source == null){
            setSource("others");
        }
        param.put("source", source);
        param.put("source_of_entrance", sourceOfEntrance);
        param.put("campaign_of_entrance", campaignOfEntrance);
        param.put("ver", "4");
        setParams(param);
        send();
    }
}
