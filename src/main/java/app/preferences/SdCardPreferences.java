/*
 * Keeps the SD card root URI as a single string in its own preferences store through
 * PreferencesWrapper. A shared instance is created when the nested holder class is first
 * initialized.
 */
package app.preferences;

import app.util.PreferencesWrapper;

public final class SdCardPreferences extends PreferencesWrapper {
    /**
     * The JVM initializes this holder, and so INSTANCE, on its first use.
     */
    public static final class SdCardPreferencesHolder {
        public static final SdCardPreferences INSTANCE = new SdCardPreferences();

        public static SdCardPreferences getInstance() {
            return INSTANCE;
        }
    }

    private static final class Key {
        static final String SD_CARD_ROOT_URI = "SD_CARD_ROOT_URI";
    }

    public SdCardPreferences() {
        super("SDCardPreferences");
    }

    public static SdCardPreferences getInstance() {
        return SdCardPreferencesHolder.getInstance();
    }

    /**
     * Passes an empty string as the fallback for a key that was never set.
     */
    public String getSdCardRootUri() {
        return getString(Key.SD_CARD_ROOT_URI, "");
    }

    public void setSdCardRootUri(String uriString) {
        setString(Key.SD_CARD_ROOT_URI, uriString);
    }
}
