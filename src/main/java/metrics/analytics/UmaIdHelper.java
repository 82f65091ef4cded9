package metrics.analytics;

import android.content.Context;
import android.content.SharedPreferences;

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
