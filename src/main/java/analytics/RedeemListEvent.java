/*
 * Sends a redeem list event on construction with the operation and a fixed reward_page value under
 * the sources key.
 */
package analytics;

import java.util.HashMap;
import java.util.Map;

import tracking.EventLogger;

public class RedeemListEvent extends EventLogger {

    public RedeemListEvent(String operation) {
        super("BC_Redeem_List");

        Map<String, String> param = new HashMap<>();
        param.put("operation", operation);
        param.put("sources", "reward_page");
        param.put("ver", "1");
        setParams(param);
        send();
    }
}
