/*
 * Sends an invite event on construction, tagging it with a static search source that defaults to
 * search and keeps the last value passed to setSearchSource.
 */
package analytics;

import com.torletro.beautycircle.utility.AccountManager;

import java.util.HashMap;
import java.util.Map;

import tracking.EventLogger;

public class InviteEvent extends EventLogger {

    public InviteEvent(String operation, String tile) {
        super("BC_Invite");

        AccountManager.AccountSource accountSource = AccountManager.getAccountSource();

        Map<String, String> param = new HashMap<>();
        param.put("source", searchSource);
        param.put("operation", operation);
        param.put("tile", tile);
        // register_account is sent only when the account manager reports an account source.
        if (accountSource != null)
            param.put("register_account", accountSource.toString());
        param.put("ver", "2");
        setParams(param);
        send();
    }

    public static String searchSource;

    static {
        searchSource = "search";
    }

    public static void setSearchSource(String s) {
        searchSource = s;
    }
}
