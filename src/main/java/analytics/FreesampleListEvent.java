/*
 * Sends freesample-list events when constructed, taking the source from RegisterEvent's shared
 * static field; one form adds the locale on show, and the other adds an event id.
 */
package analytics;

import com.torletro.beautycircle.utility.AccountManager;

import java.util.HashMap;
import java.util.Map;

import tracking.EventLogger;

public class FreesampleListEvent extends EventLogger {
    public FreesampleListEvent(String operation) {
        super("BC_Event_Freesample_List");

        Map<String, String> param = new HashMap<>();
        param.put("operation", operation);
        // Reads whatever RegisterEvent.setSource last stored, which may be null.
        param.put("source", RegisterEvent.getSource());
        // Only the show operation attaches the account locale; other operations are sent without
        // it.
        if ("show".equals(operation)) {
            param.put("locale", AccountManager.getLocale());
        }
        param.put("ver", "1");
        setParams(param);
        send();
    }

    public FreesampleListEvent(String operation, String eventId) {
        super("BC_Event_Freesample_List");

        Map<String, String> param = new HashMap<>();
        param.put("operation", operation);
        param.put("event_id", eventId);
        param.put("source", RegisterEvent.getSource());
        param.put("ver", "1");
        setParams(param);
        send();
    }
}
