package veltavo.perfect.sweet.makeup.camera.virtual.makeover.ui.launcher

import androidx.lifecycle.LiveDataScope
import app.launcher2.LiveShowItem

/**
 * Emits a snapshot, so later changes to result leave the emitted list as it was.
 */
class LiveShowItemsNestedEmitter(private val result: ArrayList<LiveShowItem>) : suspend (LiveDataScope<List<LiveShowItem>>) -> Unit {

    override suspend fun invoke(scope: LiveDataScope<List<LiveShowItem>>) {
        scope.emit(result.toList())
    }
}
