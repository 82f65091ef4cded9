/*
 * Combines two values by returning the first and discarding the second.
 */
package veltavo.perfect.sweet.makeup.camera.virtual.makeover.camera

import io.reactivex.functions.BiFunction

class BinaryFirstCombiner : BiFunction<Any, Any, Any> {
    override fun apply(t: Any, u: Any): Any {
        return t
    }
}
