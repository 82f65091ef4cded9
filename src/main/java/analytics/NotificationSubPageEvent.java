/*
 * Logs notification sub-page actions and holds the static source value that several other events
 * read. Setting source through setSource changes the source key of every later event built from
 * it, until it is set again.
 */
package analytics;

import com.pf.common.utility.NetworkUtils;

import tracking.EventLogger;

import java.util.HashMap;
import java.util.Map;

public class NotificationSubPageEvent extends EventLogger {

    /**
     * Shared static state read by the broadcast and root menu events. It starts as "in_app" and
     * stays there until setSource replaces it.
     */
    public static String source = "in_app";

    public static String getSource() {
        return source;
    }

    public static void setSource(String s) {
        source = s;
    }

    public NotificationSubPageEvent(String item) {
        // The one-argument form is a "show" with no account type, so it always includes the
        // network flag.
        this("show", item, null);
    }

    public NotificationSubPageEvent(String operation, String item, String accountType) {
        super("BC_PageView_Notification_SubPage");
        Map<String, String> map = new HashMap<>();
        map.put("operation", operation);
        map.put("item", item);
        map.put("source", source);
        // A null account type leaves account_type out.
        if(accountType!= null) {
            map.put("account_type", accountType);
        }
        if ("show".equals(operation)) {
            map.put("network", NetworkUtils.isConnected() ? "1": "0");
        }
        map.put("ver", "8");
        addParams(map);
        send();
    }

}
