/*
 * Preferences wrapper for the file named PREF_KEY_BIPA, created once inside the nested object and
 * reached only through BipaPrefs.prefs.
 */
package consent

import app.util.PreferencesWrapper

class BipaPrefs private constructor(prefName: String) : PreferencesWrapper(prefName) {
    private object Instance {
        val prefs = BipaPrefs("PREF_KEY_BIPA")
    }

    companion object {
        val prefs: PreferencesWrapper
            get() = Instance.prefs
    }
}
