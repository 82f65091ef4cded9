package theme;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.annotation.NonNull;

import app.appinfo.PfCommons;

/**
 * The store's brand theme ("Yellow" for the China store, "" for the default one), as the store
 * region fetch last set it; kept in the app's preferences so screens read it on the next start.
 */
public final class ThemeConfig {
    private static final String PREFS = "theme_config";
    private static final String KEY_THEME_NAME = "themeName";

    private ThemeConfig() {
    }

    private static SharedPreferences prefs() {
        return PfCommons.getAppContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    @NonNull
    public static String getThemeName() {
        return prefs().getString(KEY_THEME_NAME, "");
    }

    public static void setThemeName(@NonNull String themeName) {
        prefs().edit().putString(KEY_THEME_NAME, themeName).apply();
    }
}
