/*
 * Logs a settings action on construction, recording the required operation and the file type under
 * a fixed ver of "2".
 */
package analytics;

import androidx.annotation.NonNull;

import tracking.EventLogger;

import java.util.HashMap;
import java.util.Map;

public class SettingEvent extends EventLogger {
    public SettingEvent(@NonNull String operation, String file_type) {
        super("BC_Setting");
        Map<String, String> map = new HashMap<>();
        map.put("operation", operation);
        map.put("file_type", file_type);
        map.put("ver", "2");
        addParams(map);
        send();
    }
}
