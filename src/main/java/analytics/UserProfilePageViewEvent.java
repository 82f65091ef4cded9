/*
 * Logs a user profile page view on construction in two forms sharing ver "3". The full form adds a
 * user id and a shop-look source type under conditions. The short form records only the page name
 * and operation.
 */
package analytics;

import tracking.EventLogger;

import java.util.HashMap;
import java.util.Map;

public class UserProfilePageViewEvent extends EventLogger {
    public UserProfilePageViewEvent(String pageName, String operation, Long targetUserId, String shopLookSourceType) {
        super("BC_PageView_UserProfilePage");

        Map<String, String> map = new HashMap<>();
        map.put("operation", operation);
        map.put("page_name", pageName);
        // A null user id omits user_id rather than sending a null value.
        if (targetUserId != null) {
            map.put("user_id", targetUserId.toString());
        }
        // Only this one source type value is ever forwarded. Any other value, or null, leaves the
        // key out.
        if ("ymk_launcher_tile".equals(shopLookSourceType)) {
            map.put("shop_look_source_type", shopLookSourceType);
        }
        map.put("ver", "3");
        addParams(map);
        send();
    }

    public UserProfilePageViewEvent(String pageName, String operation) {
        super("BC_PageView_UserProfilePage");

        Map<String, String> map = new HashMap<>();
        map.put("operation", operation);
        map.put("page_name", pageName);
        map.put("ver", "3");
        addParams(map);
        send();
    }
}
