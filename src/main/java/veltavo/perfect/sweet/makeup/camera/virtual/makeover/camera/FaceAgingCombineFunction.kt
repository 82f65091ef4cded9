/*
 * Combines two values by returning the first and discarding the second.
 */
package veltavo.perfect.sweet.makeup.camera.virtual.makeover.camera

import io.reactivex.functions.BiFunction
class FaceAgingCombineFunction : BiFunction<Any, Any, Any> {
    override fun apply(o1: Any, o2: Any): Any {
        return o1
    }
}
