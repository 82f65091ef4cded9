/*
 * Sends one "BC_MKD_webpromote" event carrying only the operation and ver "1".
 */
package analytics;

import java.util.HashMap;
import java.util.Map;

import tracking.EventLogger;

public class MkdWebpromoteEvent extends EventLogger {

    public MkdWebpromoteEvent(String operation) {
        super("BC_MKD_webpromote");

        Map<String, String> params = new HashMap<>();
        params.put("operation", operation);
        params.put("ver", "1");
        setParams(params);
        send();
    }
}
