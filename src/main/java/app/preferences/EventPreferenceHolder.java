package app.preferences;

import app.util.PreferencesWrapper;

// Holds the shared preferences used for event data.
public class EventPreferenceHolder {
    /**
     * Renaming this points to a different store and leaves existing event data behind.
     */
    private static final String EVENT_PREFERENCES = "YOUCAMMAKEUP_ANDROID_EVENT";

    public static final PreferencesWrapper eventPreferences = new PreferencesWrapper(EVENT_PREFERENCES);

    public static PreferencesWrapper getEventPreferences() {
        return eventPreferences;
    }
}
