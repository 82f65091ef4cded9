/*
 * Sends write-post events through static helpers; the constructor only names the event, so each
 * helper builds a new instance, sets the operation with a fixed ver value and sends it.
 */
package analytics;

import androidx.annotation.NonNull;

import java.util.HashMap;
import java.util.Map;

import tracking.EventLogger;

public class WriteEvent extends EventLogger {
    public WriteEvent() {
        super("BC_Write_Post");
    }

    public static void sendOperation(@NonNull String operation) {
        WriteEvent event = new WriteEvent();
        Map<String, String> param = new HashMap<>();
        param.put("operation", operation);
        param.put("ver", "2");
        event.setParams(param);
        event.send();
    }

    /**
     * Equivalent to calling sendOperation with show.
     */
    public static void sendShow() {
        WriteEvent event = new WriteEvent();
        Map<String, String> param = new HashMap<>();
        param.put("operation", "show");
        param.put("ver", "2");
        event.setParams(param);
        event.send();
    }
}
