/*
 * Backs a String property with the SharedPreferences entry called name; preferences load lazily on
 * first access and reads fall back to defaultValue.
 */
package app.preferences

import android.content.SharedPreferences
import androidx.annotation.WorkerThread
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

class StringPreferenceDelegate(
        val preferences: Lazy<SharedPreferences>,
        val name: String,
        val defaultValue: String
) : ReadWriteProperty<Any, String?> {
    /**
     * Storing null removes the key, so the next read yields defaultValue.
     */
    override fun setValue(thisRef: Any, property: KProperty<*>, value: String?) {
        val sharedPreferences = preferences.value
        val editor = sharedPreferences.edit()
        editor.putString(name, value)
        editor.apply()
    }

    @WorkerThread
    override fun getValue(thisRef: Any, property: KProperty<*>): String {
        val sharedPreferences = preferences.value
        // The elvis fallback keeps the non-null return type even if getString hands back null.
        return sharedPreferences.getString(name, defaultValue)?:defaultValue
    }
}
