/*
 * Sends one "BC_Looksalon_Seasonal" event with operation, event_id, typeName and ver "1", all set
 * straight from the arguments.
 */
package analytics;

import java.util.HashMap;
import java.util.Map;

import tracking.EventLogger;

public class LooksalonSeasonalEvent extends EventLogger {

    public LooksalonSeasonalEvent(String operation, String eventId, String typeName) {
        super("BC_Looksalon_Seasonal");
        Map<String, String> params = new HashMap<>();

        params.put("operation", operation);
        params.put("event_id", eventId);
        params.put("typeName", typeName);
        params.put("ver", "1");

        setParams(params);

        send();
    }
}
