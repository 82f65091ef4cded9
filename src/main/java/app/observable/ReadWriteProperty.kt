/*
 * Operator pair that lets an implementation serve as a delegate for a mutable property.
 */
package app.observable

import kotlin.reflect.KProperty

/**
 * <code>ReadWriteProperty</code>
 */
interface ReadWriteProperty<T, V> {
    operator fun getValue(thisRef: T, property: KProperty<*>): V
    operator fun setValue(thisRef: T, property: KProperty<*>, value: V)
}
