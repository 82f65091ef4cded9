/*
 * Static entry points for a chat module: applying its configuration, handling push payloads,
 * sharing content, sending messages and logging out. init copies URLs and settings from a UConfig
 * into ChatSession and the AppContext singleton. It starts the API load when a user name is
 * present, starts broadcast and chat services, and replays stored new messages on a background
 * task. Push data enters through handleRemoteMessage or handleMessageGcm and goes either to the
 * official-message notification or to PushMessageHandler. Logging goes through logInfo, which
 * writes to both Logcat and ULogUtility.
 */
package com.torletro.you;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.BaseBundle;
import android.util.Log;

import app.db.AppContext;
import lanrenor.AppRegistry;
import lanrenor.MessageStore;
import lanrenor.UConfig;

import app.social.api.ApiRequest;
import app.social.api.ApiRequests;
import app.social.api.ChatSession;

import broadcast.BroadcastController;

import push.PushMessageHandler;

import com.torletro.you.activity.ChatListActivity;
import com.torletro.you.chat.ChatManager;
import com.torletro.you.chat.NotificationHelper;
import com.torletro.you.chat.MessageParser;
import com.torletro.you.database.MessageObj;
import com.torletro.you.friends.UserInfo;
import com.torletro.you.sticker.StickerPackManager;
import com.torletro.you.utility.ULogUtility;

import java.util.Date;
import java.util.List;
import java.util.Map;

import org.jivesoftware.smack.packet.Message;

public class UModule {

    /**
     * Logcat tag used by logInfo and by the early-return message in init.
     */
    public static final String TAG = "a";

    /**
     * Tag passed to ULogUtility for every logInfo entry.
     */
    private static final String LOG_TAG = "Umodule";

    /**
     * Notified by logout once the cleanup has run.
     */
    public interface LogoutCallback {

        void onComplete();

    }

    /**
     * Writes the same text twice, once to Logcat under TAG and once through ULogUtility under
     * LOG_TAG; logMessage is an alias for this.
     */
    public static void logInfo(String comment) {

        Log.d(TAG, comment);
        ULogUtility.writeLog(LOG_TAG, comment);
    }

    /**
     * Opens ChatListActivity with the post text in the "post" extra, logging only after
     * startActivity returns.
     */
    public static void shareBcPost(Context context, String postString) {

        Intent bcPostIntent = new Intent(context, ChatListActivity.class);
        bcPostIntent.putExtra("post", postString);
        context.startActivity(bcPostIntent);
        logInfo("[shareBCPost] start. post=" + postString);
    }

    public static void setUploadUrl(String url) {
        ChatSession.setConfigValue(ChatSession.urlSection, ChatSession.uploadUrlKey, url);
    }

    /**
     * Asks ApiRequests to share a live broadcast with followers using a fresh ChatSession, then
     * calls start on the request. The outcome is not returned; it is posted through
     * UModuleEventManager as a LIVE event carrying "success" or "fail".
     */
    public static void startLiveBroadcast(Context context, long jumpID, long chatChannelID, String broadcaster, String scenario, String senderID) {

        ApiRequests.shareLiveToFollowers(new ChatSession(), jumpID, chatChannelID, broadcaster, scenario, senderID,
                new ApiRequest.ResponseCallback<String>() {
                    @Override
                    public void onSuccess(String result) {
                        UModuleEventManager.getInstance().post(new UModuleEventManager.Event(UModuleEventManager.EventType.LIVE, "success"));
                    }
                },
                new ApiRequest.ErrorCallback() {
                    @Override
                    public void onError(String error) {
                        UModuleEventManager.getInstance().post(new UModuleEventManager.Event(UModuleEventManager.EventType.LIVE, "fail"));
                    }
                }).start();
    }

    /**
     * Reuses the caller's Intent: its target class is overwritten with ChatListActivity, so its
     * extras travel on unchanged and the caller's object is modified. A null intent is logged with
     * empty extras and nothing is started.
     */
    public static void shareMediaMessage(Activity activity, Intent intent) {

        logInfo("[shareMediaMessage] start. intent=" + dumpIntentExtras(intent));

        Intent forwardIntent = intent;

        if (forwardIntent != null) {
            forwardIntent.setClass(activity, ChatListActivity.class);
            activity.startActivity(forwardIntent);
        }
    }

    /**
     * Same as sendMessage; CommandUrlCallback calls it with its own jid as the id and the stored
     * user id as the message.
     */
    public static void forwardMessage(String receiverID, String message) {
        sendMessage(receiverID, message);
    }

    public static void stopSession()
    {
        AppContext.getInstance().logout();
        logInfo("[logout] start.");
    }

    /**
     * The log shows the value read back from ChatSession after the set, not the argument.
     */
    public static void setDomainUrl(String domainUrl) {

        ChatSession.setDomainUrl(domainUrl);
        logInfo("[setDomainUrl] domainUrl=" + ChatSession.getDomainUrl());
    }

    public static void setNotificationEnabled(Context context, boolean enable) {

        AppContext.getInstance().setNotificationEnabled(enable);
        logInfo("[setNotificationEnable] start. enable=" + enable);
    }

    /**
     * Expects a non-null intent, and a missing "type" extra becomes "", which takes the user path.
     * Only type "OBMessage" is handled here: the sender type "official" and the iid ("" when
     * absent) are stored on UModuleEventManager, the notification is shown and true is returned.
     * Every other type marks the sender as "user" and returns whatever PushMessageHandler.handle
     * returns.
     */
    public static boolean handleMessageGcm(Context context, Intent intent) {

        boolean hasType = intent.hasExtra("type");
        String iid = "";
        String type = hasType ? intent.getStringExtra("type") : "";

        if (intent.hasExtra("iid")) {
            iid = intent.getStringExtra("iid");
        }

        logInfo("[handleMessageGcm] start. intent=" + dumpIntentExtras(intent));

        if (type.equals("OBMessage")) {
            UModuleEventManager.getInstance().setSenderType("official");
            UModuleEventManager.getInstance().setMessageId(iid);
            NotificationHelper.notifyOfficialMessage(intent);
            return true;
        }

        UModuleEventManager.getInstance().setSenderType("user");
        return PushMessageHandler.handle(intent);
    }

    /**
     * Converts a push data map into an Intent for handleMessageGcm. Without a "type" entry it
     * returns false and records nothing. Only the six listed keys are copied, and null values are
     * skipped so hasExtra stays false for them. For example {type=OBMessage, iid=7, extra=x}
     * yields an intent with only type and iid, which takes the official path and returns true.
     */
    public static boolean handleRemoteMessage(Context context, Map<String, String> data) {

        Intent intent = new Intent();
        String type = data.get("type");

        if (type == null)
            return false;

        intent.putExtra("type", type);

        String iid = data.get("iid");
        if (iid != null) {
            intent.putExtra("iid", iid);
        }

        String tickerText = data.get("TickerText");
        if (tickerText != null) {
            intent.putExtra("TickerText", tickerText);
        }

        String title = data.get("Title");
        if (title != null) {
            intent.putExtra("Title", title);
        }

        String msg = data.get("Msg");
        if (msg != null) {
            intent.putExtra("Msg", msg);
        }

        String messageId = data.get("messageId");
        if (messageId != null) {
            intent.putExtra("messageId", messageId);
        }

        return handleMessageGcm(context, intent);
    }

    public static void logout(final Context context, final LogoutCallback callback) {


        (new AsyncTask<Void, Void, Void>() {
            // Runs on a thread-pool worker, so logout returns before cleanFiles and clear finish,
            // and its final log line is normally written before this work ends.
            @Override
            public Void doInBackground(Void... params) {

                ChatSession.cleanFiles();

                AppContext.getInstance().clear();

                // Invoked on the worker thread, before onPostExecute logs completion on the main
                // thread.
                if (callback != null) {
                    callback.onComplete();
                }

                return null;
            }

            @Override
            public void onPostExecute(Void result) {

                logMessage("[logout] cleanFiles done.");

            }
        }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        logInfo("[logout] cleanFiles.");
    }

    /**
     * Load callback that init passes to ChatSession.loadApi, carrying the configured user name as
     * userId.
     */
    public static class CommandUrlCallback implements ChatSession.LoadCallback {

        public String userId;

        public CommandUrlCallback(String id) {
            this.userId = id;
        }

        /**
         * Ensures self info is present: the cached AppContext value is used, otherwise it is
         * queried through a temporary ChatSession that is released afterwards, and the result is
         * cached even when null. If it is still null, the method stops before connecting, syncing
         * stickers or calling onApiLoaded.
         */
        @Override
        public void onSuccess() {

            logMessage("[CommandUrlCallback] success");

            UserInfo selfInfo = AppContext.getInstance().getSelfInfo();
            if (selfInfo == null) {

                ChatSession chatSession = new ChatSession();
                selfInfo = chatSession.querySelfInfo();
                AppContext.getInstance().setSelfInfo(selfInfo);

                chatSession.release();
            }

            if (selfInfo == null) {
                logMessage("[CommandUrlCallback] selfInfo is null");
                return;
            }

            String strWhenToConnect = ChatSession.getWhenToConnect();
            logMessage("[CommandUrlCallback] whenToConnect=" + strWhenToConnect);

            // Any value other than "afterOpenningMessages" connects right away; with that value no
            // connection is made here.
            if (!strWhenToConnect.equals("afterOpenningMessages"))
                UModule.forwardMessage(selfInfo.jid, userId);

            StickerPackManager spm = new StickerPackManager();

            spm.sync();

            // Called last, after the sticker sync call returns.
            AppContext.getInstance().onApiLoaded();
        }

        @Override
        public void onFailure() {
            logMessage("[CommandUrlCallback] fail.");
        }
    }

    /**
     * Turns on XMPP in the ChatManager singleton before calling connect with the id and message.
     */
    public static void sendMessage(String id, String msg) {

        ChatManager.getInstance().setXmppEnabled(true);
        ChatManager.getInstance().connect(id, msg, false, null);
    }

    /**
     * Builds one line per extra, key=value, or the bare key when the value is null, and returns ""
     * for a null intent or one without extras. For extras type=OBMessage and iid=null the result
     * holds "type=OBMessage\n" and "iid\n", in the bundle's key order.
     */
    public static String dumpIntentExtras(Intent intent) {

        if (intent == null)
            return "";

        StringBuilder sb = new StringBuilder();
        BaseBundle bundle = intent.getExtras();

        if (bundle == null)
            return "";

        for (String key : bundle.keySet()) {
            Object obj = bundle.get(key);
            if (obj != null)
                sb.append(String.format("%s=%s\n", key, obj.toString()));
            else
                sb.append(key).append("\n");
        }
        return sb.toString();
    }

    public static void initApplication(Application application) {
        AppRegistry.getInstance().register(application);
    }

    /**
     * False for both null and "".
     */
    public static boolean isNonEmpty(String s) {
        return s != null && !s.isEmpty();
    }

    public static void setApiUrl(String apiUrl) {

        ChatSession.setConfigValue(ChatSession.urlSection, ChatSession.apiUrlKey, apiUrl);
    }

    public static void setSocketUrl(String socketUrl) {
        ChatSession.setConfigValue(ChatSession.urlSection, ChatSession.socketUrlKey, socketUrl);
    }

    /**
     * Starts NewMessageTranslateTask on the thread pool and returns at once.
     */
    public static void syncNewMessages() {
        (new NewMessageTranslateTask()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Stores the current time in epoch milliseconds only when a user name is configured and
     * AppContext has no start time yet, so repeated init calls keep the first recorded time.
     */
    public static void recordStartTime(UConfig config) {

        if (isNonEmpty(config.userName)) {

            if (!AppContext.getInstance().hasStartTime()) {

                Date date = new Date();
                long currentMills = date.getTime();
                AppContext.getInstance().setStartTime(currentMills);
            }
        }
    }

    /**
     * A null optionalData leaves the existing AppContext value untouched.
     */
    public static void applyOptionalConfig(UConfig config) {
        if (config.optionalData != null)
            AppContext.getInstance().setOptionalData(config.optionalData);
    }

    /**
     * The list is assigned by reference to the static ChatSession.serverList, so later changes to
     * the caller's list are visible there.
     */
    public static void applyServerConfig(String serverName, List<String> serverList) {

        ChatSession.setConfigValue(ChatSession.serverSection, ChatSession.serverNameKey, serverName);
        ChatSession.serverList = serverList;
    }

    /**
     * Stores "" in place of a null user name.
     */
    public static void applyUserName(UConfig config) {

        String strUserName = config.userName;

        if (strUserName == null)
            strUserName = "";

        AppContext.getInstance().setUserName(strUserName);
    }

    /**
     * Writes only a Logcat line when config.application is null. Otherwise the start time is
     * recorded first, and every URL and server setting is written before the API load is started.
     * Unlike the other setters, extraHeader and extraParams overwrite AppContext only when
     * non-null. The API load starts only with a non-empty user name, and stored new messages are
     * replayed last, after ChatManager.init and application registration.
     */
    public static void init(UConfig config) {


        if (config.application == null) {

            Log.d(TAG, "[init] context is null");

            return;
        }

        logInfo("[init] start \n" + config.toString());

        recordStartTime(config);

        setDomainUrl(config.domainUrl);
        applyServerConfig(config.serverName, config.serverList);
        setUploadUrl(config.uploadUrl);

        setApiUrl(config.apiUrl);
        setSocketUrl(config.socketUrl);

        AppContext.getInstance().setProductVersion(config.productVersion);

        AppContext.getInstance().setAutoLogoutTime(config.autoLogoutTime);
        AppContext.getInstance().setAppName(config.appName);

        AppContext.getInstance().setLanguage(config.language, false);
        applyUserName(config);
        applyOptionalConfig(config);
        AppContext.getInstance().setClientId(config.clientId);

        AppContext.getInstance().setLogEnabled(config.logEnabled);

        if (config.extraHeader != null) {
            AppContext.getInstance().setExtraHeader(config.extraHeader);
        }

        if (config.extraParams != null) {
            AppContext.getInstance().setExtraParams(config.extraParams);
        }

        if (isNonEmpty(config.userName)) {
            logInfo("[init] start U module load API");
            ChatSession.loadApi(config.userName, new UModule.CommandUrlCallback(config.userName), config.loadOptions);
        }

        BroadcastController.getInstance().start();

        ChatManager.getInstance().init();

        initApplication(config.application);

        syncNewMessages();
    }

    // Feeds stored new messages back through the chat packet handler
    public static class NewMessageTranslateTask extends AsyncTask<Void, Void, Void> {
        @Override
        public Void doInBackground(Void... params) {

            // Renames the pooled worker thread; Thread.setName keeps that name on the thread after
            // this task ends.
            Thread.currentThread().setName("Translate new message AsyncTask");

            Log.d("Translate new message", "start query new message");
            List<MessageObj> lists = MessageStore.getInstance().queryNewMessages();
            Log.d("Translate new message", "end query new message");

            // A null result is logged as size 0 and nothing is dispatched.
            if (lists != null) {
                Log.d("Translate new message", "new message size=" + lists.size());
                for (MessageObj msgObj : lists) {
                    Log.d("Translate new message", "new message string=" + msgObj.getContent());
                    // Each stored entry's content is parsed into Smack Message packets and handed
                    // to ChatManager with the "(NEW)" label, one entry at a time on this worker
                    // thread.
                    List<Message> list = MessageParser.parseMessages(msgObj.getContent(), "");
                    Log.d("Translate new message", "start handle new packet");
                    ChatManager.getInstance().handleMessages(list, "(NEW)", false);
                    Log.d("Translate new message", "end handle new packet");
                }
            } else {
                Log.d("Translate new message", "new message size=0");
            }
            return null;
        }
    }

    /**
     * Same as logInfo.
     */
    public static void logMessage(String comment) {

        logInfo(comment);
    }
}
