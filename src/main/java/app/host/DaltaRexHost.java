package app.host;

import com.renvivel.model.network.account.UserInfo;

/**
 * What the live-show module asks of the app that hosts it: who is signed in (DaltaRexConfig.setHost).
 */
public interface DaltaRexHost {
    /** The signed-in account's token, or null when nobody is signed in. */
    String getAccountToken();

    Long getUserId();

    UserInfo getUserInfo();

    String getLocale();
}
