/*
 * Base delegate that keeps its value in a public field and lets subclasses veto a write in
 * beforeChange or react to it in afterChange.
 */
package app.observable

import kotlin.reflect.KProperty

/**
 * <code>ObservableProperty</code>
 */

abstract class ObservableProperty<V>(initialValue: V):
    ReadWriteProperty<Any?, V>
{
    @JvmField
    var value = initialValue

    override fun setValue(thisRef: Any?, property: KProperty<*>, value: V) {
        val oldValue = this.value
        // When beforeChange returns false, the value stays unchanged and afterChange is not
        // called.
        if (!beforeChange(property, oldValue, value))
            return
        this.value = value
        afterChange(property, oldValue, value)
    }

    override fun getValue(thisRef: Any?, property: KProperty<*>): V =
        value

    open fun beforeChange(
        property: KProperty<*>, oldValue: V, newValue: V): Boolean = true

    open fun afterChange(property: KProperty<*>, oldValue: V, newValue: V) {}
}
