package metrics.analytics;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.text.TextUtils;

import androidx.annotation.Nullable;

/**
 * The install's analytics (UMA) id, sent with the init, banner and order requests and the
 * heartbeat.
 */
public final class UmaIdHelper {
    private static volatile AnalyticsIdManager manager;

    private UmaIdHelper() {
    }

    public static String getUmaId(Context context) {
        if (manager == null) {
            synchronized (UmaIdHelper.class) {
                if (manager == null) {
                    manager = new AnalyticsIdManager(new PreferenceStorage(context.getApplicationContext()));
                }
            }
        }
        return manager.getId();
    }

    /**
     * The device's own id (Android id); the install's id where the device has none.
     */
    public static String getDeviceId(Context context) {
        final String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return TextUtils.isEmpty(androidId) ? getUmaId(context) : androidId;
    }

    /**
     * The key the funnel logs go under: the install's id.
     */
    public static String getUserKey(Context context) {
        return getUmaId(context);
    }

    static final class PreferenceStorage implements AnalyticsIdManager.IdStorage {
        private final SharedPreferences prefs;

        PreferenceStorage(Context context) {
            prefs = context.getSharedPreferences("UmaId", Context.MODE_PRIVATE);
        }

        @Override
        public void set(String id) {
            prefs.edit().putString("UMA_ID", id).apply();
        }

        @Nullable
        @Override
        public String get() {
            return prefs.getString("UMA_ID", null);
        }
    }
}
