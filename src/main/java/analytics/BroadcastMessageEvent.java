/*
 * Logs a broadcast message event on construction. Source is read from the static field in
 * NotificationSubPageEvent and language from AccountManager.getLocale, so both take whatever
 * values are current when this object is created. The caller supplies only the initial and message
 * ids.
 */
package analytics;

import com.torletro.beautycircle.utility.AccountManager;

import tracking.EventLogger;

import java.util.HashMap;
import java.util.Map;

public class BroadcastMessageEvent extends EventLogger {
    public BroadcastMessageEvent(String initialId, String messageId) {
        super("BCX_Message_Broadcast");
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
