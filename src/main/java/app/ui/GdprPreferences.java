/*
 * Singleton preference store under the sub-name "PREF_KEY_GDPR". The nested Holder builds it when
 * Holder is first used, and getPreferences returns it typed as the PreferencesWrapper base.
 */
package app.ui;

import app.util.PreferencesWrapper;

public class GdprPreferences extends PreferencesWrapper {

    public static class Holder {
        public static final GdprPreferences INSTANCE = new GdprPreferences("PREF_KEY_GDPR");

        public static GdprPreferences getInstance() {
            return INSTANCE;
        }
    }

    private GdprPreferences(String prefSubName) {
        super(prefSubName);
    }

    public static PreferencesWrapper getPreferences() {
        return Holder.getInstance();
    }
}
