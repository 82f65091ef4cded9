/*
 * Sends a register event on construction using a static source type and live id that callers set
 * beforehand; source is also read by other events through getSource.
 */
package analytics;

import java.util.HashMap;
import java.util.Map;

import tracking.EventLogger;

public class RegisterEvent extends EventLogger {

    public static String getSourceType() {
        return sourceType;
    }

    public static Long getLiveId() {
        return liveId;
    }

    public static String getSource() {
        return source;
    }

    public static void setSourceType(String s) {
        sourceType = s;
    }

    public static void setLiveId(Long r) {
        liveId = r;
    }

    public static void setSource(String s) {
        source = s;
    }

    public static String sourceType;
    public static Long liveId;
    public static String source;

    public RegisterEvent(String account, String success) {
        super("BC_Register");

        Map<String, String> param = new HashMap<>();
        param.put("sources", sourceType);
        // A null liveId leaves live_id out.
        if (liveId != null) {
            param.put("live_id", liveId.toString());
        }
        param.put("account", account);
        param.put("success", success);
        param.put("ver", "27");
        setParams(param);
        send();
        // liveId is cleared after sending, so it is attached to only one register event, while
        // sourceType stays set.
        liveId = null;
    }
}
