package rateus;

import app.util.PreferencesWrapper;

/**
 * The rate-us prompt's own store: PREF_KEY_HAS_RATE is true once the user rated the app, after
 * which no screen asks again.
 */
public final class RateUsPreferences extends PreferencesWrapper {

    private static final RateUsPreferences INSTANCE = new RateUsPreferences();

    private RateUsPreferences() {
        super("RateUsPreferences");
    }

    public static RateUsPreferences getInstance() {
        return INSTANCE;
    }
}
