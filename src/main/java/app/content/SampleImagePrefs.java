/*
 * Static access to the single PreferencesWrapper named "sampleImages". The holder class creates it
 * on the first getPrefs call. A missing key reads as the empty string.
 */
package app.content;

import java.util.Map;

import app.util.PreferencesWrapper;

/**
 * Read/write access to the sample image preferences.
 */
public class SampleImagePrefs {

    public static class PrefsHolder {
        public static final PreferencesWrapper PREFS = new PreferencesWrapper("sampleImages");
    }

    public static PreferencesWrapper getPrefs() {
        return SampleImagePrefs.PrefsHolder.PREFS;
    }

    public static Map<String, ?> getAllSamples() {
        return getPrefs().getAll();
    }

    public static String getSampleValue(String key) {
        return getPrefs().getString(key, "");
    }

    public static void removeSample(String key) {
        getPrefs().removeKey(key);
    }

    public static void putSample(String key, String value) {
        getPrefs().setString(key, value);
    }
}
