/*
 * Sends a horoscope event on construction with the operation and whether the user is signed in.
 */
package analytics;

import com.torletro.beautycircle.utility.AccountManager;

import java.util.HashMap;
import java.util.Map;

import tracking.EventLogger;

public class HoroscopeEvent extends EventLogger {
    public HoroscopeEvent(String operation) {
        super("BC_Horoscope");

        Map<String, String> param = new HashMap<>();
        param.put("operation", operation);
        // A null account token is reported as 0, and any token gives 1.
        param.put("sign_in", AccountManager.getAccountToken() == null ? "0" : "1");
        param.put("ver", "2");
        setParams(param);
        send();
    }
}
