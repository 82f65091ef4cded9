/*
 * Logs the end of a session on construction, with the current time formatted through
 * java.sql.Timestamp.toString, as in the session-begin event.
 */
package analytics;

import tracking.EventLogger;

import java.sql.Timestamp;
import java.util.HashMap;
import java.util.Map;

public class SessionEndEvent extends EventLogger {

    public SessionEndEvent() {
        super("BC_SessionEnd");
        Map<String, String> map = new HashMap<>();
        long nowMillis = System.currentTimeMillis();
        Timestamp ts = new Timestamp(nowMillis);
        map.put("timestamp", ts.toString()); // convert timestamp to human readable format
        addParams(map);

        send();
    }
}
