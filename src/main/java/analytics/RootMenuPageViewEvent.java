/*
 * Logs root menu page views in two forms. The first records a "show" with the item, the shared
 * notification source, whether user info exists, and an account type. The second records only the
 * item and, when positive, the time spent between two timestamps. Both send on construction.
 */
package analytics;

import com.torletro.beautycircle.utility.AccountManager;
import com.torletro.you.UModuleEventManager;

import tracking.EventLogger;

import java.util.HashMap;
import java.util.Map;

public class RootMenuPageViewEvent extends EventLogger {

    public RootMenuPageViewEvent(String item) {
        super("BC_PageView_RootMenu");
        Map<String, String> map = new HashMap<>();
        map.put("operation", "show");
        map.put("item", item);
        map.put("source", NotificationSubPageEvent.getSource());
        // registered is "no" exactly when AccountManager.getUserInfo returns null.
        map.put("registered", AccountManager.getUserInfo() == null ? "no" : "yes");
        // The account type is looked up from UModuleEventManager only when the shared source is
        // "push_notification". Any other source uses "user".
        String accountType = "push_notification".equals(NotificationSubPageEvent.getSource()) ? UModuleEventManager.getInstance().getAccountType() : "user";
        // A null from UModuleEventManager also falls back to "user", so account_type is never
        // null.
        map.put("account_type", accountType != null ? accountType : "user");
        map.put("ver", "6");
        addParams(map);
        send();
    }

    public RootMenuPageViewEvent(String item, Long startTimeStamp, Long endTimeStamp) {
        super("BC_PageView_RootMenu");

        // Skip if the start time stamp is invalid.
        if (startTimeStamp == 0) {
            // A zero start means nothing is added and send is never called.
            return;
        }

        Map<String, String> map = new HashMap<>();
        map.put("item", item);
        // Duration is end minus start, e.g. 2000 to 2600 gives "600". A non-positive difference
        // omits the key.
        long diff = endTimeStamp - startTimeStamp;
        if (diff > 0) {
            map.put("duration", String.valueOf(diff));
        }
        map.put("ver", "6");
        addParams(map);
        send();
    }
}
