package analytics;

import android.app.Activity;
import android.content.Context;
import android.content.res.XmlResourceParser;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.XmlRes;

import com.pf.common.utility.Log;

import org.xmlpull.v1.XmlPullParser;

import java.util.HashMap;
import java.util.Map;

import app.appinfo.PfCommons;

/**
 * The app's analytics and remote settings: events are logged, and a remote setting reads the
 * app's defaults file (remote_config_defaults) for its key, as the remote config service does
 * before (or without) a fetch.
 */
public final class AnalyticsHelper {
    private static final String TAG = "AnalyticsHelper";
    private static final Map<Integer, Map<String, String>> DEFAULTS = new HashMap<>();
    private static volatile boolean initialized;

    private AnalyticsHelper() {
    }

    public static void init(@NonNull Context context) {
        initialized = true;
    }

    public static boolean isInitialized() {
        return initialized;
    }

    /** Logs the event; false when the name is empty. */
    public static boolean logEvent(@Nullable Context context, @Nullable String name, @Nullable Bundle params) {
        if (TextUtils.isEmpty(name)) {
            return false;
        }
        Log.debug(TAG, "event " + name + " " + (params == null ? "{}" : params.toString()));
        return true;
    }

    /**
     * The setting's value: the defaults file's value for the key, else defaultValue.
     * @param debug kept for the remote service's developer mode (faster refetching)
     */
    public static String getRemoteConfigString(boolean debug, @XmlRes int defaultsRes, @NonNull String key, @Nullable String defaultValue) {
        String value = defaults(defaultsRes).get(key);
        return value != null ? value : defaultValue;
    }

    public static boolean getRemoteConfigBoolean(boolean debug, @XmlRes int defaultsRes, @NonNull String key, boolean defaultValue) {
        String value = defaults(defaultsRes).get(key);
        return value == null ? defaultValue : Boolean.parseBoolean(value.trim());
    }

    public static boolean getRemoteConfigBoolean(@Nullable Context context, @XmlRes int defaultsRes, @NonNull String key, boolean defaultValue) {
        return getRemoteConfigBoolean(false, defaultsRes, key, defaultValue);
    }

    /** The event id the screen was opened for (its "EventId" extra), or "". */
    public static String getParams(@NonNull Activity activity) {
        String eventId = activity.getIntent() == null ? null : activity.getIntent().getStringExtra("EventId");
        return eventId == null ? "" : eventId;
    }

    public static String getDeviceInfo(@Nullable Context context) {
        return Build.MANUFACTURER + " " + Build.MODEL + " Android " + Build.VERSION.RELEASE;
    }

    /** The key/value entries of a defaults file (<defaultsMap><entry><key/><value/></entry>...). */
    private static synchronized Map<String, String> defaults(@XmlRes int res) {
        Map<String, String> map = DEFAULTS.get(res);
        if (map != null) {
            return map;
        }
        map = new HashMap<>();
        try (XmlResourceParser parser = PfCommons.getAppContext().getResources().getXml(res)) {
            String key = null;
            String tag = null;
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event == XmlPullParser.START_TAG) {
                    tag = parser.getName();
                } else if (event == XmlPullParser.TEXT && tag != null) {
                    if ("key".equals(tag)) {
                        key = parser.getText();
                    } else if ("value".equals(tag) && key != null) {
                        map.put(key, parser.getText());
                        key = null;
                    }
                } else if (event == XmlPullParser.END_TAG) {
                    tag = null;
                }
            }
        } catch (Exception e) {
            Log.warnThrowable(TAG, "read remote config defaults", e);
        }
        DEFAULTS.put(res, map);
        return map;
    }
}
