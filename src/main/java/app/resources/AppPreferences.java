package app.resources;

import app.util.PreferencesWrapper;

/**
 * The app's own general preferences (flags and counters that belong to no one feature, such as
 * the community's first-run marks and server setting). Use getInstance() to share one instance.
 */
public final class AppPreferences extends PreferencesWrapper {
    private static final class Holder {
        static final AppPreferences INSTANCE = new AppPreferences();
    }

    private AppPreferences() {
        super("AppPreferences");
    }

    public static AppPreferences getInstance() {
        return Holder.INSTANCE;
    }

    private static final class DebugHolder {
        static final PreferencesWrapper INSTANCE = new PreferencesWrapper("DebugPreferences");
    }

    /** The developer settings (test switches such as the consultation makeup test). */
    public static PreferencesWrapper getDebugPreferences() {
        return DebugHolder.INSTANCE;
    }
}
