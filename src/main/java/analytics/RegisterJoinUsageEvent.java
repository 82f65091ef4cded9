/*
 * Sends a "BC_Register_Join_Usage" event with ver "17". It takes sources and an optional live_id
 * from RegisterEvent's current values and adds the given button name.
 */
package analytics;

import androidx.annotation.NonNull;

import java.util.HashMap;
import java.util.Map;

import tracking.EventLogger;

public class RegisterJoinUsageEvent extends EventLogger {
    public RegisterJoinUsageEvent(@NonNull String buttonName) {
        super("BC_Register_Join_Usage");
        Map<String, String> params = new HashMap<>();
        params.put("sources", RegisterEvent.getSourceType());
        // live_id is sent only when RegisterEvent holds one.
        if (RegisterEvent.getLiveId() != null) {
            params.put("live_id", RegisterEvent.getLiveId().toString());
        }
        params.put("button_name",buttonName);
        params.put("ver", "17");
        setParams(params);
        send();
    }
}
