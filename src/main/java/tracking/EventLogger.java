package tracking;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.pf.common.utility.Log;
import com.torletro.uma.UMA;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import app.appinfo.PfCommons;

/**
 * An analytics event: a name and string parameters, handed to the app's analytics (UMA) when
 * sent, which keeps it until the next flush. Also keeps
 * where the current session came from (a cross promotion, a deep link, a push), and the first
 * source the app was ever opened from, which later events report.
 */
public class EventLogger {

    private static final String TAG = "EventLogger";
    private static final String PREFS = "EventLogger";
    private static final String KEY_INITIAL_SOURCE = "initial_source";
    private static final String KEY_INITIAL_ID = "initial_id";
    public static final String DIRECT_LAUNCH = "direct_launch";

    private static volatile String crossType;
    private static volatile String crossId;
    private static volatile String deeplinkType;
    private static volatile String deeplinkId;

    public final String name;
    private final Map<String, String> params = new LinkedHashMap<>();

    public EventLogger(@Nullable String name) {
        this.name = name;
    }

    /** Replaces the parameters with a copy of params. */
    public void setParams(@Nullable Map<String, String> params) {
        this.params.clear();
        addParams(params);
    }

    public void addParams(@Nullable Map<String, String> params) {
        if (params != null) this.params.putAll(params);
    }

    public Map<String, String> getParams() {
        return Collections.unmodifiableMap(params);
    }

    /** Records the event; an event without a name is dropped. */
    public void send() {
        logEvent(name, params);
    }

    public static void logEvent(@Nullable String name, @Nullable Map<String, String> params) {
        if (TextUtils.isEmpty(name)) {
            Log.warn(TAG, "event without a name dropped");
            return;
        }
        Log.info(TAG, name + " " + (params == null ? "{}" : params));
        UMA.logEventWithParameters(name, params, 1);
    }

    public static void logPushReceived(@Nullable String id) {
        logEvent("push_received", Collections.singletonMap("id", id == null ? "" : id));
    }

    // --- where the session came from ---

    public static void setCrossType(@Nullable String type) {
        crossType = type;
    }

    public static void setCrossId(@Nullable String id) {
        crossId = id;
        rememberInitialSource();
    }

    public static void setDeeplinkType(@Nullable String type) {
        deeplinkType = type;
    }

    public static void setDeeplinkId(@Nullable String id) {
        deeplinkId = id;
    }

    /** The cross type that opened this session, or "direct_launch" when nothing did. */
    public static String getSessionSource() {
        return TextUtils.isEmpty(crossType) ? DIRECT_LAUNCH : crossType;
    }

    public static String getSessionSourceId() {
        return crossId == null ? "" : crossId;
    }

    /** How this session was entered: the deep link type, or "direct_launch". */
    public static String getEntryType() {
        return TextUtils.isEmpty(deeplinkType) ? DIRECT_LAUNCH : deeplinkType;
    }

    public static String getEntryId() {
        return deeplinkId == null ? "" : deeplinkId;
    }

    /** The package named as the cross source when another app opened this one; else null. */
    @Nullable
    public static String getSourcePackage() {
        final String type = crossType;
        return type != null && type.indexOf('.') > 0 && !type.contains("/") ? type : null;
    }

    /** The source of the first session that had one ("direct_launch" until then); kept across launches. */
    public static String getInitialSource() {
        return prefs().getString(KEY_INITIAL_SOURCE, DIRECT_LAUNCH);
    }

    public static String getInitialId() {
        return prefs().getString(KEY_INITIAL_ID, "");
    }

    /**
     * The first non-empty cross type is kept as the initial source, once, together with the id
     * set with it (the type is set before the id).
     */
    private static void rememberInitialSource() {
        if (TextUtils.isEmpty(crossType)) return;
        final SharedPreferences prefs = prefs();
        if (!prefs.contains(KEY_INITIAL_SOURCE)) {
            prefs.edit().putString(KEY_INITIAL_SOURCE, crossType).putString(KEY_INITIAL_ID, getSessionSourceId()).apply();
        }
    }

    private static SharedPreferences prefs() {
        return PfCommons.getAppContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
