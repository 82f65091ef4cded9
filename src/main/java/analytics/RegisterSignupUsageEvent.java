/*
 * Sends a "BC_Register_Signup_Usage" event with ver "20", the button name, RegisterEvent's source
 * type and its live id when one is set.
 */
package analytics;

import java.util.HashMap;
import java.util.Map;

import tracking.EventLogger;

public class RegisterSignupUsageEvent extends EventLogger {
    public RegisterSignupUsageEvent(String buttonName) {
        super("BC_Register_Signup_Usage");
        Map<String, String> params = new HashMap<>();
        params.put("button_name", buttonName);
        params.put("sources", RegisterEvent.getSourceType());
        if (RegisterEvent.getLiveId() != null) {
            params.put("live_id", RegisterEvent.getLiveId().toString());
        }
        params.put("ver", "20");
        setParams(params);
        send();
    }
}
