package helper;

import android.content.Context;
import android.content.SharedPreferences;

import app.appinfo.PfCommons;

/**
 * Strings kept by key between runs, in the app's private preferences. The flag picks one of two
 * stores: the one kept per user (true) or the app-wide one (false). A key never stored reads "".
 */
public final class KeyValueStore {
    private KeyValueStore() {
    }

    public static String get(boolean perUser, String key) {
        return prefs(perUser).getString(key, "");
    }

    public static void put(boolean perUser, String value, String key) {
        prefs(perUser).edit().putString(key, value).apply();
    }

    private static SharedPreferences prefs(boolean perUser) {
        return PfCommons.getAppContext().getSharedPreferences(perUser ? "key_value_store_user" : "key_value_store", Context.MODE_PRIVATE);
    }
}
