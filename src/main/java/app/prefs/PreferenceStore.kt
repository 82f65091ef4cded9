/*
 * Reads and writes single SharedPreferences entries of type Long, Int, Boolean, Float or String,
 * picking the typed getter or putter from the runtime type of the passed value. Subclasses only
 * supply the preferences instance, which both methods read on every call.
 */
package app.prefs

import android.annotation.SuppressLint
import android.content.SharedPreferences

/**
 * @see android.content.SharedPreferences
 */
abstract class PreferenceStore {

    /**
     * The default value's runtime type chooses the getter, so a null default or any other type
     * throws IllegalStateException; the result is cast unchecked to T.
     */
    fun <T> getValue(key: String, value: T): T {
        return when (value) {
            is Long -> preferences.getLong(key, value) as T
            is Int -> preferences.getInt(key, value) as T
            is Boolean -> preferences.getBoolean(key, value) as T
            is Float -> preferences.getFloat(key, value) as T
            is String -> preferences.getString(key, value) as T
            else -> throw IllegalStateException("SharedPreferences can't get this type")
        }
    }

    @SuppressLint("CommitPrefEdits")
    fun <T> putValue(key: String, value: T) {
        // Each branch yields the Editor from its put call, so the single trailing apply() writes
        // asynchronously; the else branch throws first, so nothing is written.
        when (value) {
            is Long -> preferences.edit().putLong(key, value)
            is Int -> preferences.edit().putInt(key, value)
            is Boolean -> preferences.edit().putBoolean(key, value)
            is Float -> preferences.edit().putFloat(key, value)
            is String -> preferences.edit().putString(key, value)
            else -> throw IllegalStateException("SharedPreferences can't put this type")
        }.apply()
    }

    abstract val preferences: SharedPreferences

}
