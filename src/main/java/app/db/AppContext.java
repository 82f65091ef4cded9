package app.db;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executor;

import android.os.AsyncTask;

import org.json.JSONObject;

import metrics.analytics.UmaIdHelper;

import app.appinfo.PfCommons;
import com.torletro.beautycircle.utility.AccountManager;
import com.torletro.you.friends.UserInfo;

/**
 * The chat (U) module's account and settings: the signed-in user's chat account (jid, password,
 * account type), the chat server (its XMPP domain and the host:port addresses to reach it), and
 * listeners told when the chat account signs in or out. Kept in the module's preferences.
 */
public final class AppContext {
    private static final String PREFS = "u_app_context";
    private static final String KEY_JID = "jid";
    private static final String KEY_PASSWORD = "password";
    private static final String KEY_ACCOUNT_TYPE = "accountType";
    private static final String KEY_SERVER_NAME = "serverName";
    private static final String KEY_SERVER_LIST = "serverList";
    private static final String KEY_START_TIME = "startTime";
    private static final String KEY_VALUE = "value";
    private static final String KEY_NOTIFICATION = "notificationEnabled";
    private static final String KEY_USER_NAME = "userName";
    private static final String KEY_LOCALE_TAG = "lastLocaleTag";
    private static final String KEY_ALL_PACKS = "allUserPacks";
    private static final String KEY_SHOWED_PACKS = "showedUserPacks";
    private static final String KEY_PACKS_SYNCED = "userPacksSynced";
    private static final String KEY_BROADCAST_SYNCED = "broadcastSynced";

    /** Where the module's requests and their callbacks run. */
    public static final Executor EXECUTOR = AsyncTask.THREAD_POOL_EXECUTOR;
    public static final Executor executor = EXECUTOR;
    private static final String KEY_USER_ID = "userId";

    /** Told when the chat account signs in or out. */
    public interface AccountListener {
        void onLogin();

        void onLogout();
    }

    private static final class Holder {
        static final AppContext INSTANCE = new AppContext();
    }

    public static AppContext getInstance() {
        return Holder.INSTANCE;
    }

    private final List<AccountListener> accountListeners = new CopyOnWriteArrayList<>();
    public boolean connectionDetailEnabled;
    /** The broadcast list's cursor as the server last gave it (kept in memory). */
    @Nullable
    private volatile String currentCursor;
    @Nullable
    private volatile UserInfo selfInfo;

    private AppContext() {
    }

    private SharedPreferences prefs() {
        return PfCommons.getAppContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    // ---- the chat account

    @Nullable
    public String getJid() {
        return prefs().getString(KEY_JID, null);
    }

    @Nullable
    public String getPassword() {
        return prefs().getString(KEY_PASSWORD, null);
    }

    /** "0" for an account that has not been enabled for chat yet. */
    public String getAccountType() {
        return prefs().getString(KEY_ACCOUNT_TYPE, "0");
    }

    /** The token the chat API takes: the signed-in community account's. */
    @Nullable
    public String getToken() {
        return AccountManager.getAccountToken();
    }

    /** Keeps the chat account the API's user info carries (ConnectionHelper asks it when no jid is kept). */
    public void saveSelfInfo(UserInfo info) {
        prefs().edit().putLong(KEY_USER_ID, info.userId != null ? info.userId : 0L).apply();
        setAccount(info.jid, info.password, info.accountType);
    }

    /** The chat user's id (from its self info), 0 when unknown. */
    public long getUserId() {
        return prefs().getLong(KEY_USER_ID, 0L);
    }

    /** The chat account's version ("cv") the heartbeat reports: its account type, "0" before chat is enabled. */
    public String getClientVersion() {
        return getAccountType();
    }

    public boolean isLoggedIn() {
        return !TextUtils.isEmpty(getJid()) && !TextUtils.isEmpty(getPassword());
    }

    /** Keeps the chat account (as the chat server gave it) and tells the listeners. */
    public void setAccount(String jid, String password, @Nullable String accountType) {
        prefs().edit()
                .putString(KEY_JID, jid)
                .putString(KEY_PASSWORD, password)
                .putString(KEY_ACCOUNT_TYPE, accountType != null ? accountType : "1")
                .apply();
        for (AccountListener listener : accountListeners) {
            listener.onLogin();
        }
    }

    /** Forgets the chat account and tells the listeners. */
    public void logout() {
        prefs().edit().remove(KEY_JID).remove(KEY_PASSWORD).remove(KEY_ACCOUNT_TYPE).remove(KEY_USER_ID).apply();
        selfInfo = null;
        for (AccountListener listener : accountListeners) {
            listener.onLogout();
        }
    }

    public void addAccountListener(AccountListener listener) {
        if (!accountListeners.contains(listener)) {
            accountListeners.add(listener);
        }
    }

    public void removeAccountListener(AccountListener listener) {
        accountListeners.remove(listener);
    }

    // ---- the chat server

    /** The chat server's XMPP domain and its addresses ("host:port"). */
    public void setChatServer(String serverName, List<String> serverList) {
        prefs().edit()
                .putString(KEY_SERVER_NAME, serverName)
                .putString(KEY_SERVER_LIST, TextUtils.join(",", serverList))
                .apply();
    }

    @Nullable
    public String getServerName() {
        return prefs().getString(KEY_SERVER_NAME, null);
    }

    public List<String> getServerList() {
        String list = prefs().getString(KEY_SERVER_LIST, "");
        if (TextUtils.isEmpty(list)) {
            return Collections.emptyList();
        }
        List<String> servers = new ArrayList<>();
        Collections.addAll(servers, list.split(","));
        return servers;
    }

    /** Whether the "connecting" banner names the connection's state. */
    public boolean isConnectionDetailEnabled() {
        return connectionDetailEnabled;
    }

    // ---- module bookkeeping

    public boolean hasStartTime() {
        return prefs().contains(KEY_START_TIME);
    }

    public void setStartTime(long millis) {
        prefs().edit().putLong(KEY_START_TIME, millis).apply();
    }

    /** The community's server mode the module last ran with ("" after a switch). */
    public void setValue(String value) {
        prefs().edit().putString(KEY_VALUE, value).apply();
    }

    // ---- the signed-in community account, as the module's requests send it

    @Nullable
    public String getAccessToken() {
        return getToken();
    }

    public String getLocale() {
        return AccountManager.getLocale();
    }

    public String getDeviceId() {
        return UmaIdHelper.getDeviceId(PfCommons.getAppContext());
    }

    public boolean isDebugBuild() {
        return PfCommons.isDebuggable();
    }

    @Nullable
    public UserInfo getSelfInfo() {
        return selfInfo;
    }

    /** The API's user info of the signed-in user; its chat account is kept (saveSelfInfo). */
    public void setSelfInfo(@Nullable UserInfo info) {
        selfInfo = info;
        if (info != null) {
            saveSelfInfo(info);
        }
    }

    public void setUserName(String userName) {
        prefs().edit().putString(KEY_USER_NAME, userName).apply();
    }

    /** The host app's details, as UModule.init gives them. */
    public void setProductVersion(String productVersion) {
        prefs().edit().putString("productVersion", productVersion).apply();
    }

    /** Signed-in time (ms) after which the chat account signs out; 0: never. */
    public void setAutoLogoutTime(long millis) {
        prefs().edit().putLong("autoLogoutTime", millis).apply();
    }

    public void setAppName(String appName) {
        prefs().edit().putString("appName", appName).apply();
    }

    /** The language of the module's texts; changed marks the sticker packs stale. */
    public void setLanguage(String language, boolean changed) {
        SharedPreferences.Editor editor = prefs().edit().putString("language", language);
        if (changed) {
            editor.putBoolean(KEY_PACKS_SYNCED, false);
        }
        editor.apply();
    }

    public void setOptionalData(String optionalData) {
        prefs().edit().putString("optionalData", optionalData).apply();
    }

    public void setClientId(String clientId) {
        prefs().edit().putString("clientId", clientId).apply();
    }

    public void setLogEnabled(boolean enabled) {
        prefs().edit().putBoolean("logEnabled", enabled).apply();
    }

    public void setExtraHeader(Map<String, String> header) {
        prefs().edit().putString("extraHeader", new JSONObject(header).toString()).apply();
    }

    public void setExtraParams(Map<String, String> params) {
        prefs().edit().putString("extraParams", new JSONObject(params).toString()).apply();
    }

    /** The chat account (its jid) the API knows this device's user by. */
    @Nullable
    public String getAccount(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(KEY_JID, null);
    }

    public void setNotificationEnabled(boolean enabled) {
        prefs().edit().putBoolean(KEY_NOTIFICATION, enabled).apply();
    }

    // ---- broadcast messages

    @Nullable
    public String getCurrentCursor() {
        return currentCursor;
    }

    public void setCursor(@Nullable String cursor) {
        currentCursor = cursor;
    }

    /** Records whether the user packs and the broadcast list are in step with the server. */
    public void markSynced(boolean userPacks, boolean broadcast) {
        prefs().edit().putBoolean(KEY_PACKS_SYNCED, userPacks).putBoolean(KEY_BROADCAST_SYNCED, broadcast).apply();
    }

    // ---- sticker packs

    /** The device locale the sticker packs were last fetched for ("" before the first fetch). */
    public String getLastLocaleTag() {
        return prefs().getString(KEY_LOCALE_TAG, "");
    }

    public void setLastLocaleTag(String tag) {
        prefs().edit().putString(KEY_LOCALE_TAG, tag).apply();
    }

    /** True until the user's pack lists have been stored once (or after a change marks them stale). */
    public boolean shouldSyncUserPacks() {
        return !prefs().getBoolean(KEY_PACKS_SYNCED, false) || !prefs().contains(KEY_ALL_PACKS);
    }

    public void setAllUserPacks(String packIdsJson) {
        prefs().edit().putString(KEY_ALL_PACKS, packIdsJson).putBoolean(KEY_PACKS_SYNCED, true).apply();
    }

    public void setShowedUserPacks(String packIdsJson) {
        prefs().edit().putString(KEY_SHOWED_PACKS, packIdsJson).apply();
    }

    /** The ids (JSON array) of the packs shown in the sticker panel. */
    public String getPackIdsJson() {
        return prefs().getString(KEY_SHOWED_PACKS, "[]");
    }

    /** Called once the module's API has loaded for the signed-in user. */
    public void onApiLoaded() {
        markSynced(false, prefs().getBoolean(KEY_BROADCAST_SYNCED, false));
    }

    /** Forgets what the module keeps for the account (account, packs, cursor); the chat server's address stays. */
    public void clear() {
        SharedPreferences.Editor editor = prefs().edit();
        for (String key : prefs().getAll().keySet()) {
            if (!KEY_SERVER_NAME.equals(key) && !KEY_SERVER_LIST.equals(key)) {
                editor.remove(key);
            }
        }
        editor.apply();
        currentCursor = null;
        selfInfo = null;
    }
}
