/*
 * Makes reflective calls to Throwable's suppressed-exception methods, which are looked up once
 * when SuppressedMethods is first used. A method that is not found stays null, and calls to it do
 * nothing. Subclasses can override each hook, including the Random factory.
 */
package app.util.throwable

import java.lang.reflect.Method

import kotlin.random.Random

import random.DefaultRandom

/**
 * Calls [Throwable] methods that are looked up by reflection; a method that is not found is skipped.
 */
open class ThrowableSuppressor {
    object SuppressedMethods {
        @JvmField
        val addSuppressedMethod: Method?

        @JvmField
        val getSuppressedMethod: Method?

        init {
            val klass = Throwable::class.java
            val methods = klass.methods
            addSuppressedMethod = methods.firstOrNull {
                it.name == "addSuppressed" && it.parameterTypes.singleOrNull() == Throwable::class.java
            }
            getSuppressedMethod = methods.firstOrNull {
                it.name == "getSuppressed"
            }
        }
    }

    /**
     * This does nothing when the lookup found no method. Otherwise, errors thrown by the
     * reflective invoke reach the caller.
     */
    open fun addSuppressedReflective(cause: Throwable, exception: Throwable) {
        SuppressedMethods.addSuppressedMethod?.invoke(cause, exception)
    }

    open fun newRandom(): Random {
        return DefaultRandom()
    }
}
