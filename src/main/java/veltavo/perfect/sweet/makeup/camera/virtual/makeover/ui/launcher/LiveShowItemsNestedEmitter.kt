/*
 * Emits a fresh copy of the held list to the LiveData scope, so the emitted value stays fixed if
 * the ArrayList is later changed.
 */
package veltavo.perfect.sweet.makeup.camera.virtual.makeover.ui.launcher

import androidx.lifecycle.LiveDataScope
import app.launcher2.LauncherLiveShowItem

class LiveShowItemsNestedEmitter(private val result: ArrayList<LauncherLiveShowItem>) : suspend (LiveDataScope<List<LauncherLiveShowItem>>) -> Unit {

    override suspend fun invoke(scope: LiveDataScope<List<LauncherLiveShowItem>>) {
        scope.emit(result.toList())
    }
}
