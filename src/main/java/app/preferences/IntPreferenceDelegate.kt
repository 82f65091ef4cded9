/*
 * Backs an Int property with the SharedPreferences entry called name, returning defaultValue when
 * that entry is absent; the preferences are only loaded on the first get or set.
 */
package app.preferences

import android.content.SharedPreferences
import androidx.annotation.WorkerThread
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

class IntPreferenceDelegate(
        val preferences: Lazy<SharedPreferences>,
        val name: String,
        val defaultValue: Int
) : ReadWriteProperty<Any, Int> {
    override fun setValue(thisRef: Any, property: KProperty<*>, value: Int) {
        val sharedPreferences = preferences.value
        val editor = sharedPreferences.edit()
        editor.putInt(name, value)
        // apply() updates the in-memory value at once and writes to disk in the background.
        editor.apply()
    }

    @WorkerThread
    override fun getValue(thisRef: Any, property: KProperty<*>): Int {
        val sharedPreferences = preferences.value
        return sharedPreferences.getInt(name, defaultValue)
    }
}
