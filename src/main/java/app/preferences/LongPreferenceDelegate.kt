/*
 * Backs a Long property with the SharedPreferences entry called name, falling back to defaultValue
 * when unset; the Lazy preferences resolve on first read or write.
 */
package app.preferences

import android.content.SharedPreferences
import androidx.annotation.WorkerThread
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

class LongPreferenceDelegate(
        val preferences: Lazy<SharedPreferences>,
        val name: String,
        val defaultValue: Long
) : ReadWriteProperty<Any, Long> {
    override fun setValue(thisRef: Any, property: KProperty<*>, value: Long) {
        val sharedPreferences = preferences.value
        val editor = sharedPreferences.edit()
        editor.putLong(name, value)
        // apply() makes the new value visible to reads immediately while the disk write happens
        // asynchronously.
        editor.apply()
    }

    @WorkerThread
    override fun getValue(thisRef: Any, property: KProperty<*>): Long {
        val sharedPreferences = preferences.value
        return sharedPreferences.getLong(name, defaultValue)
    }
}
