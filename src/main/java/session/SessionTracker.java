package session;

import android.content.Context;
import android.content.SharedPreferences;

import app.appinfo.PfCommons;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The app's analytics sessions: a session starts when the first screen of the app comes to the
 * front and ends when the last one leaves. Each session has an id (its start time in seconds) and
 * an index, the number of sessions this install started before it.
 */
public final class SessionTracker {
    public interface Listener {
        void onSessionStart(String sessionId, String index);

        void onSessionEnd(String sessionId, String index);
    }

    private static final String PREFS = "SessionTracker";
    private static final String KEY_COUNT = "SESSION_COUNT";
    private static final CopyOnWriteArrayList<Listener> listeners = new CopyOnWriteArrayList<>();
    private static String sessionId = "";
    private static String index = "";
    private static boolean active;

    private SessionTracker() {
    }

    public static void addListener(Listener listener) {
        listeners.addIfAbsent(listener);
    }

    public static synchronized boolean isActive() {
        return active;
    }

    /**
     * Starts a session unless one is running.
     */
    public static void start() {
        final String id;
        final String idx;
        synchronized (SessionTracker.class) {
            if (active) {
                return;
            }
            SharedPreferences prefs = PfCommons.getAppContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
            long count = prefs.getLong(KEY_COUNT, 0L);
            prefs.edit().putLong(KEY_COUNT, count + 1).apply();
            active = true;
            id = sessionId = String.valueOf(System.currentTimeMillis() / 1000L);
            idx = index = String.valueOf(count);
        }
        for (Listener l : listeners) {
            l.onSessionStart(id, idx);
        }
    }

    /**
     * Ends the running session, if any.
     */
    public static void end() {
        final String id;
        final String idx;
        synchronized (SessionTracker.class) {
            if (!active) {
                return;
            }
            active = false;
            id = sessionId;
            idx = index;
        }
        for (Listener l : listeners) {
            l.onSessionEnd(id, idx);
        }
    }
}
