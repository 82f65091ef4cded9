/*
 * Sends a weekly picks event on construction with the operation, an optional post id and whether
 * the user is signed in.
 */
package analytics;

import android.text.TextUtils;

import com.torletro.beautycircle.utility.AccountManager;

import java.util.HashMap;
import java.util.Map;

import tracking.EventLogger;

public class WeeklyPicksEvent extends EventLogger {
    public WeeklyPicksEvent(String operation, String postId) {
        super("BC_Weekly_Picks");

        Map<String, String> param = new HashMap<>();
        param.put("operation", operation);
        // A null or empty postId omits postID, and a null token gives sign_in no.
        if (!TextUtils.isEmpty(postId)) {
            param.put("postID", postId);
        }
        param.put("sign_in", AccountManager.getAccountToken() == null ? "no" : "yes");
        param.put("ver", "1");
        setParams(param);
        send();
    }
}
