package app.social.api;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Pair;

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

import app.appinfo.PfCommons;
import app.db.AppContext;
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
        StringBuilder form = new StringBuilder();
        try {
            for (QueryParam param : params) {
                if (form.length() > 0) {
                    form.append('&');
                }
                form.append(URLEncoder.encode(param.getName(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(String.valueOf(param.getValue()), "UTF-8"));
            }
            HttpURLConnection connection = (HttpURLConnection) new URL(apiUrl + "/" + category + "/" + method).openConnection();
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
