/*
 * Opens the XMPP chat connection once the user's JID and the XMPP permission are settled.
 * checkJidAndHeartbeat keeps the session, and when no JID is stored it fetches and saves the user
 * info first; either way it continues in checkAndConnect. checkAndConnect connects directly when
 * XMPP is enabled and otherwise turns it on first, asking the server with a heartbeat when the
 * account type is "0". Request errors are only logged, so a failed step ends the attempt until
 * this is called again.
 */
package app.chatlist2;

import android.util.Log;

import app.db.AppContext;
import app.social.api.ApiRequest;
import app.social.api.ApiRequests;
import app.social.api.ChatSession;

import com.torletro.you.chat.ChatManager;
import com.torletro.you.friends.UserInfo;

public class ConnectionHelper {

    private static final String LOG_TAG = "c";

    private ChatSession session = null;

    /**
     * Each holds only the most recent request of its kind; a new call replaces the reference.
     */
    private ApiRequest jidRequest = null;
    private ApiRequest checkRequest = null;

    public void checkJidAndHeartbeat(ChatSession session) {
        Log.d(LOG_TAG, "[checkJIDAndHeartbeatBeforeConnect] start");
        this.session = session;
        String jid = AppContext.getInstance().getJid();
        if (jid == null || jid.isEmpty()) {
            Log.d(LOG_TAG, "[connectXMPP] jid is null or empty.");
            SelfInfoCallback callback = new SelfInfoCallback();
            jidRequest = ApiRequests.getUserInfo(session,  callback, callback);
            jidRequest.start();
        } else {
            checkAndConnect();
        }
    }

    private void checkAndConnect() {
        Log.d(LOG_TAG, "[checkAndConnect] start");

        // When XMPP is disabled, account type "0" needs the heartbeat to approve enabling it, and
        // any other account type enables it immediately.
        if (!ChatManager.getInstance().isXmppEnabled()) {
            // if cv is empty try heartbeat
            if (isCvEmpty()) {
                Log.d(LOG_TAG, "[checkAndConnect] cv is empty");
                HeartbeatCallback callback =  new HeartbeatCallback();
                checkRequest = ApiRequests.sendHeartbeat(session, callback, callback);
                checkRequest.start();
            } else {
                Log.d(LOG_TAG, "[checkAndConnect] cv is not empty");
                enableXmppFallback();
                connectXmpp();
            }
        } else {
            Log.d(LOG_TAG, "[checkAndConnect] xmpp is enable");
            connectXmpp();
        }
    }

    private void enableXmppFallback(){
        ChatManager.getInstance().setXmppEnabled(true);
    }

    public void connectXmpp() {
        Log.d(LOG_TAG, "[doConnectXMPP] start. jid=" + AppContext.getInstance().getJid());
        ChatManager.getInstance().connect(
                AppContext.getInstance().getJid(),
                AppContext.getInstance().getPassword(),
                false, null);
    }

    public boolean isCvEmpty() {
        String type = AppContext.getInstance().getAccountType();
        // Only the exact string "0" counts as empty.
        if (type.equals("0")) {
            return true;
        }
        return false;
    }

    private class HeartbeatCallback implements ApiRequest.ResponseCallback<String>, ApiRequest.ErrorCallback {
        @Override
        public void onError(String errorMsg) {
        }

        @Override
        public void onSuccess(String result) {
            Log.d(LOG_TAG, "heartbeat result=" + result);
            // Only a result of exactly "1" enables XMPP and connects; any other result, including
            // null, leaves the connection closed.
            if (result != null && result.equals("1")) {
                enableXmppFallback();

                // then make xmpp connection
                connectXmpp();
            }
        }
    }

    private class SelfInfoCallback implements ApiRequest.ResponseCallback<UserInfo>, ApiRequest.ErrorCallback {
        @Override
        public void onSuccess(UserInfo result) {
            Log.d(LOG_TAG, "[GetSelfInfoCallback] onComplete");
            if (result != null) {
                AppContext.getInstance().saveSelfInfo(result);
                checkAndConnect();
            } else {
                Log.d(LOG_TAG, "[GetSelfInfoCallback] result is null.");
            }
        }

        @Override
        public void onError(String errorMessage) {
            Log.d(LOG_TAG, "[GetSelfInfoCallback] errorMsg=" + errorMessage);
        }
    }
}
