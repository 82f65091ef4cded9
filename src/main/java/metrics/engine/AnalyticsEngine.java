/*
 * Queues analytics events as JSON objects in memory under one lock, mirrors the whole queue to a
 * file in the app's files directory after each change, and sends it as one form-encoded POST when
 * flush is called. initialize must run first: until it sets the file, save and load do nothing, so
 * events logged before then live only in memory. logEvent, setUserProperty, setScreen and
 * setUserId feed the state that flush copies. The request itself runs outside the lock, and only a
 * 2xx answer removes the sent events.
 */
package metrics.engine;

import android.content.Context;

import androidx.annotation.Nullable;

import com.google.common.base.Supplier;
import com.google.common.base.Suppliers;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.torletro.uma.IoUtils;
import com.torletro.uma.UMA;

import app.net.ConnectionListener;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Keeps the logged events in a file of the app (so they outlive the process) and posts them to
 * the analytics service on flush. A flush that fails keeps the events for the next one.
 */
public final class AnalyticsEngine {
    /**
     * Built on the first get() and returned unchanged afterwards; with the constructor private,
     * this is the only way to obtain an instance.
     */
    public static final Supplier<AnalyticsEngine> SINGLETON = Suppliers.memoize(AnalyticsEngine::new);

    /**
     * The oldest events are dropped beyond this many.
     */
    public static final int MAX_PENDING = 1000;
    private static final String STORE_NAME = "analytics_events.json";
    private static final int TIMEOUT_MS = 15000;

    private final Object lock = new Object();
    /**
     * Guarded by lock and kept oldest first; save writes this whole list to the file as one JSON
     * array.
     */
    private final List<JsonObject> pending = new ArrayList<>();
    private final Map<String, String> userProperties = new LinkedHashMap<>();
    /**
     * post uses it for the URL token, the URL's id part and a hook on each connection; it stays
     * DEFAULT until initialize replaces it.
     */
    private ConnectionListener connectionListener = ConnectionListener.DEFAULT;
    /**
     * Null until the first initialize, and load and save return at once while it is null.
     */
    @Nullable
    private File store;
    @Nullable
    private String screen;
    /**
     * Sent as user_id only when non-null, so setUserId(null) leaves it out of later flushes.
     */
    @Nullable
    private String userId;
    private boolean started;

    private AnalyticsEngine() {
    }

    /**
     * The first call reads the events a previous process left; later calls only swap the listener.
     */
    public void initialize(Context context, ConnectionListener connectionListener) {
        synchronized (lock) {
            this.connectionListener = connectionListener;
            // Only the first call creates the file and reads it, and load appends the stored
            // events after any logged before this point.
            if (store == null) {
                store = new File(context.getFilesDir(), STORE_NAME);
                load();
            }
        }
    }

    public void logEvent(String event, @Nullable Map<String, String> params, int type, double value) {
        JsonObject o = new JsonObject();
        o.addProperty("name", event);
        o.addProperty("time", System.currentTimeMillis());
        o.addProperty("count", type);
        o.addProperty("value", value);
        JsonObject p = new JsonObject();
        if (params != null) {
            for (Map.Entry<String, String> e : params.entrySet()) {
                p.addProperty(e.getKey(), e.getValue());
            }
        }
        o.add("params", p);
        // The screen is read under the lock, so each event carries the screen set most recently
        // before it was queued.
        synchronized (lock) {
            if (screen != null) {
                o.addProperty("screen", screen);
            }
            pending.add(o);
            // With MAX_PENDING at 1000, adding the 1001st event removes index 0, the oldest. save
            // then rewrites the whole file on every logged event.
            while (pending.size() > MAX_PENDING) {
                pending.remove(0);
            }
            save();
        }
    }

    public void setUserProperty(String name, String value) {
        synchronized (lock) {
            userProperties.put(name, value);
        }
    }

    public void setScreen(String screen) {
        synchronized (lock) {
            this.screen = screen;
        }
    }

    public void setUserId(@Nullable String userId) {
        synchronized (lock) {
            this.userId = userId;
        }
    }

    public int getPendingCount() {
        synchronized (lock) {
            return pending.size();
        }
    }

    /**
     * Posts every kept event in one request and forgets them once the service answers 2xx.
     * Events logged while the request runs stay for the next flush. Throws when the service
     * can't be reached or refuses them.
     */
    public void flush() {
        final List<JsonObject> batch;
        final String postData;
        synchronized (lock) {
            if (pending.isEmpty()) {
                return;
            }
            // Snapshot of the queue at this moment; the post below runs outside the lock, so
            // logging goes on while the request is in flight.
            batch = new ArrayList<>(pending);
            JsonArray events = new JsonArray();
            for (JsonObject o : batch) {
                events.add(o);
            }
            JsonObject props = new JsonObject();
            for (Map.Entry<String, String> e : userProperties.entrySet()) {
                props.addProperty(e.getKey(), e.getValue());
            }
            // Each part is URL-encoded JSON. For example, with no user properties and no user id,
            // the body ends in user_properties=%7B%7D and has no user_id field.
            postData = "events=" + encode(events.toString())
                    + "&user_properties=" + encode(props.toString())
                    + (userId == null ? "" : "&user_id=" + encode(userId));
        }
        try {
            post(postData);
        } catch (IOException e) {
            // pending is left as it was, so the same events are sent again on the next flush.
            throw new IllegalStateException("Events not sent: " + e.getMessage(), e);
        }
        synchronized (lock) {
            // Removes only the sent snapshot, keeping events queued since it was taken, then saves
            // the shorter list.
            pending.removeAll(batch);
            save();
        }
    }

    private void post(String postData) throws IOException {
        final String base = UMA.getServiceUrl();
        // Adds & when the service URL already has a query string and ? otherwise; the listener's
        // token and id part are appended as returned, without encoding.
        final String url = base + (base.contains("?") ? "&" : "?") + "app_name=" + encode(UMA.getServiceConfig().appName)
                + connectionListener.getToken() + connectionListener.getUrlForId(System.currentTimeMillis());
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try {
            conn.setConnectTimeout(TIMEOUT_MS);
            conn.setReadTimeout(TIMEOUT_MS);
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            // Runs before the body is written, while request properties can still be set.
            connectionListener.onConnection(postData, conn);
            OutputStream out = conn.getOutputStream();
            try {
                out.write(postData.getBytes(StandardCharsets.UTF_8));
            } finally {
                IoUtils.closeQuietly(out);
            }
            int code = conn.getResponseCode();
            // Integer division keeps the hundreds digit, so 204 passes while 302 and 500 throw.
            if (code / 100 != 2) {
                throw new IOException("HTTP " + code + " from " + base);
            }
            IoUtils.closeQuietly(conn.getInputStream());
        } finally {
            conn.disconnect();
        }
    }

    public void onStart() {
        synchronized (lock) {
            started = true;
        }
    }

    /**
     * Leaving the app writes the kept events out, so a process kill loses none.
     */
    public void onStop() {
        synchronized (lock) {
            started = false;
            save();
        }
    }

    private void load() {
        if (store == null || !store.exists()) {
            return;
        }
        FileInputStream in = null;
        try {
            in = new FileInputStream(store);
            JsonElement saved = JsonParser.parseString(new String(IoUtils.readFully(in), StandardCharsets.UTF_8));
            for (JsonElement e : saved.getAsJsonArray()) {
                pending.add(e.getAsJsonObject());
            }
        } catch (Throwable t) {
            // A damaged file is dropped rather than blocking every later event.
            UMA.Logger2.e("AnalyticsEngine", "kept events unreadable", t);
            store.delete();
        } finally {
            IoUtils.closeQuietly(in);
        }
    }

    private void save() {
        if (store == null) {
            return;
        }
        JsonArray all = new JsonArray();
        for (JsonObject o : pending) {
            all.add(o);
        }
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(store);
            // Overwrites the file with the complete list; on IOException the events stay only in
            // memory.
            out.write(all.toString().getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            UMA.Logger2.e("AnalyticsEngine", "events not kept", e);
        } finally {
            IoUtils.closeQuietly(out);
        }
    }

    private static String encode(String s) {
        try {
            return URLEncoder.encode(s, "UTF-8");
        } catch (IOException e) {
            // Every Java platform supports UTF-8, so this is not expected to happen.
            throw new AssertionError(e);
        }
    }
}
