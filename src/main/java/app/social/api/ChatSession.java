package app.social.api;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Pair;

import com.torletro.you.friends.Friend;
import com.torletro.you.friends.UserInfo;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import app.appinfo.PfCommons;
import app.db.AppContext;
import app.db.DatabaseHolder;
import broadcast.BroadcastManager;
import json.GsonHelper;

/**
 * A session with the chat (U) module's API server: its settings (the URLs UModule.init sets, kept in
 * preferences by section and key) and the HTTP call every request makes: POST of the parameters as a
 * form to {api url}/{category}/{method}, answered with (HTTP status code, body).
 */
public class ChatSession {
    public static final String urlSection = "url";
    public static final String serverSection = "server";
    public static final String apiUrlKey = "apiUrl";
    public static final String socketUrlKey = "socketUrl";
    public static final String uploadUrlKey = "uploadUrl";
    public static final String serverNameKey = "serverName";
    public static final String domainUrlKey = "domainUrl";
    public static final String whenToConnectKey = "whenToConnect";

    /** How loadApi ended. */
    public interface LoadCallback {
        void onSuccess();

        void onFailure();
    }

    /** How updateAccount ended. */
    public interface SyncCallback {
        void onSuccess();

        void onFailure();
    }

    public static final String APP_INFO_CATEGORY = "app";
    public static final String APP_INFO_METHOD = "info";
    public static final String APP_INFO_NEW_INSTALL_METHOD = "info.newInstall";
    public static final String SERVICE_BROADCAST = "broadcast";
    public static final String ACTION_FETCH = "fetch";

    /** The most members a new chat group may have (the creator not counted). */
    public static final int MAX_PARTICIPANTS = 50;

    /** The chat server's addresses (host:port), as UModule.init gives them. */
    public static List<String> serverList = new ArrayList<>();

    private final Context context;
    private volatile boolean released;

    public ChatSession() {
        this(PfCommons.getAppContext());
    }

    public ChatSession(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    private static SharedPreferences prefs() {
        return PfCommons.getAppContext().getSharedPreferences("u_chat_session", Context.MODE_PRIVATE);
    }

    public static void setConfigValue(String section, String key, String value) {
        prefs().edit().putString(section + "." + key, value).apply();
    }

    public static String getConfigValue(String section, String key) {
        return prefs().getString(section + "." + key, null);
    }

    public static void setDomainUrl(String domainUrl) {
        setConfigValue(urlSection, domainUrlKey, domainUrl);
    }

    public static String getDomainUrl() {
        return getConfigValue(urlSection, domainUrlKey);
    }

    /** When the chat connects, as the API load gave it ("afterOpenningMessages": when the messages open); "" before. */
    public static String getWhenToConnect() {
        String when = getConfigValue(urlSection, whenToConnectKey);
        return when != null ? when : "";
    }

    /**
     * Loads the chat API's settings for the user from the domain URL (POST {domain url}/loadApi):
     * the API, socket and upload URLs, the chat server (its XMPP domain and host:port addresses) and
     * when to connect; keeps them and then tells the callback, off the calling thread.
     */
    public static void loadApi(final String userName, final LoadCallback callback, final Map<String, String> loadOptions) {
        AppContext.EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                List<QueryParam> params = new ArrayList<>();
                params.add(new QueryParam("userName", userName));
                if (loadOptions != null) {
                    for (Map.Entry<String, String> option : loadOptions.entrySet()) {
                        params.add(new QueryParam(option.getKey(), option.getValue()));
                    }
                }
                Pair<String, String> response = getDomainUrl() == null ? new Pair<String, String>(null, null) : post(getDomainUrl() + "/loadApi", params);
                JsonObject api;
                try {
                    api = "200".equals(response.first) ? JsonParser.parseString(response.second).getAsJsonObject() : null;
                } catch (RuntimeException e) {
                    api = null;
                }
                if (api == null) {
                    callback.onFailure();
                    return;
                }
                for (String key : new String[]{apiUrlKey, socketUrlKey, uploadUrlKey, whenToConnectKey}) {
                    if (api.has(key)) {
                        setConfigValue(urlSection, key, api.get(key).getAsString());
                    }
                }
                if (api.has(serverNameKey) && api.has("serverList")) {
                    List<String> servers = new ArrayList<>();
                    for (JsonElement server : api.getAsJsonArray("serverList")) {
                        servers.add(server.getAsString());
                    }
                    setConfigValue(serverSection, serverNameKey, api.get(serverNameKey).getAsString());
                    serverList = servers;
                    AppContext.getInstance().setChatServer(api.get(serverNameKey).getAsString(), servers);
                }
                callback.onSuccess();
            }
        });
    }

    /** Tells the API the account's device locale changed (POST user/updateAccount), off the calling thread. */
    public static void updateAccount(final String account, final String accessToken, final SyncCallback callback) {
        AppContext.EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                List<QueryParam> params = new ArrayList<>();
                params.add(new QueryParam("token", accessToken));
                params.add(new QueryParam("account", account));
                params.add(new QueryParam("locale", AppContext.getInstance().getLastLocaleTag()));
                if ("200".equals(new ChatSession().request("user", "updateAccount", params).first)) {
                    callback.onSuccess();
                } else {
                    callback.onFailure();
                }
            }
        });
    }

    /** Deletes what the module keeps in files: its chat database, its settings and the broadcast's kept group and messages. */
    public static void cleanFiles() {
        Context context = PfCommons.getAppContext();
        // Closed and deleted under the holder's lock: a list loading meanwhile would otherwise reopen
        // the file in between and keep reading the old account's chats from its deleted copy.
        synchronized (DatabaseHolder.class) {
            DatabaseHolder.closeAll(context);
            context.deleteDatabase(com.torletro.you.database.DatabaseHelper.NAME);
        }
        prefs().edit().clear().apply();
        BroadcastManager.clearSaved();
    }

    public static int getMaxParticipants() {
        return MAX_PARTICIPANTS;
    }

    /** Ends the session: requests still running deliver no result. */
    public void release() {
        released = true;
    }

    public boolean isReleased() {
        return released;
    }

    /**
     * Sends one request on the calling thread. Returns (HTTP status code, body); the code is null when
     * the server could not be reached or no API URL is set.
     */
    public Pair<String, String> request(String category, String method, List<QueryParam> params) {
        String apiUrl = getConfigValue(urlSection, apiUrlKey);
        if (apiUrl == null || apiUrl.isEmpty()) {
            return new Pair<>(null, null);
        }
        return post(apiUrl + "/" + category + "/" + method, params);
    }

    private static Pair<String, String> post(String url, List<QueryParam> params) {
        StringBuilder form = new StringBuilder();
        try {
            for (QueryParam param : params) {
                if (form.length() > 0) {
                    form.append('&');
                }
                form.append(URLEncoder.encode(param.getName(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(String.valueOf(param.getValue()), "UTF-8"));
            }
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            try {
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                connection.setConnectTimeout(15000);
                connection.setReadTimeout(30000);
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(form.toString().getBytes(StandardCharsets.UTF_8));
                }
                int code = connection.getResponseCode();
                InputStream in = code < 400 ? connection.getInputStream() : connection.getErrorStream();
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                if (in != null) {
                    try (InputStream stream = in) {
                        byte[] buffer = new byte[8192];
                        for (int n; (n = stream.read(buffer)) > 0; ) {
                            body.write(buffer, 0, n);
                        }
                    }
                }
                return new Pair<>(String.valueOf(code), body.toString("UTF-8"));
            } finally {
                connection.disconnect();
            }
        } catch (IOException e) {
            return new Pair<>(null, e.getMessage());
        }
    }

    /**
     * The chat users with these ids, asked on the calling thread (user/listUsers) and kept in the
     * friends table; none when they can't be had.
     */
    public List<Friend> fetchFriends(List<Long> userIds) {
        List<Friend> friends = new ArrayList<>();
        if (userIds.isEmpty()) {
            return friends;
        }
        List<QueryParam> params = new ArrayList<>();
        params.add(new QueryParam("token", AppContext.getInstance().getToken()));
        for (Long userId : userIds) {
            params.add(new QueryParam("userId", String.valueOf(userId)));
        }
        Pair<String, String> response = request("user", "listUsers", params);
        if (!"200".equals(response.first)) {
            return friends;
        }
        try {
            for (JsonElement user : JsonParser.parseString(response.second).getAsJsonObject().getAsJsonArray("results")) {
                Friend friend = GsonHelper.gson.fromJson(user, Friend.class);
                DatabaseHolder.getFriendDao().save(friend);
                friends.add(friend);
            }
        } catch (RuntimeException e) {
            return friends;
        }
        return friends;
    }

    /** The signed-in user's own info, asked on the calling thread; null when it can't be had. */
    public UserInfo querySelfInfo() {
        List<QueryParam> params = new ArrayList<>();
        params.add(new QueryParam("token", AppContext.getInstance().getToken()));
        Pair<String, String> response = request("user", "userInfo", params);
        if (!"200".equals(response.first)) {
            return null;
        }
        try {
            return GsonHelper.gson.fromJson(response.second, UserInfo.class);
        } catch (RuntimeException e) {
            return null;
        }
    }
}
