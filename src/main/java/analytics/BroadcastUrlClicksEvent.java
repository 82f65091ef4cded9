/*
 * Logs a click on a broadcast message URL on construction, with the same parameters as the
 * broadcast message event. Source comes from NotificationSubPageEvent's shared static and language
 * from AccountManager.getLocale at construction time.
 */
package analytics;

import com.torletro.beautycircle.utility.AccountManager;

import tracking.EventLogger;

import java.util.HashMap;
import java.util.Map;

public class BroadcastUrlClicksEvent extends EventLogger {
    public BroadcastUrlClicksEvent(String initialId, String messageId) {
        super("BCX_Message_Broadcast_Url_Clicks");
        Map<String, String> map = new HashMap<>();
        map.put("source", NotificationSubPageEvent.getSource());
        map.put("initial_id", initialId);
        map.put("language", AccountManager.getLocale());
        map.put("message_id", messageId);
        map.put("ver", "1");
        addParams(map);
        send();
    }
}
