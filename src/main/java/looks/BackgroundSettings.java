package looks;

import com.torletro.youcammakeup.kernelctrl.preference.PreferenceHelper;

/**
 * Whether a freshly applied look keeps its own background: the looks panel's background switch
 * remembers the user's last choice, and the next look applies with it (on by default).
 */
public final class BackgroundSettings {
    private static final String KEY = "LOOK_BACKGROUND_ENABLED";

    private BackgroundSettings() {
    }

    public static boolean isEnabled() {
        return PreferenceHelper.getBooleanPreference(KEY, true);
    }

    public static void setEnabled(boolean enabled) {
        PreferenceHelper.putBooleanPreference(KEY, enabled);
    }
}
