/*
 * Logs the start of a session on construction, stamped with the current wall-clock time. The time
 * is formatted by java.sql.Timestamp.toString as yyyy-mm-dd hh:mm:ss.fffffffff in the default time
 * zone.
 */
package analytics;

import tracking.EventLogger;

import java.sql.Timestamp;
import java.util.HashMap;
import java.util.Map;

public class SessionBeginEvent extends EventLogger {

    public SessionBeginEvent() {
        super("BC_SessionBegin");
        Map<String, String> map = new HashMap<>();
        long nowMillis = System.currentTimeMillis();
        Timestamp ts = new Timestamp(nowMillis);
        map.put("timestamp", ts.toString()); // convert timestamp to human readable format
        addParams(map);
        send();
    }
}
