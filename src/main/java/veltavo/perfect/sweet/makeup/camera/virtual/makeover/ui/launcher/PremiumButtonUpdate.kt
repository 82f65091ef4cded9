/*
 * Sets the target LiveData to the first entry of topButtons; setValue requires the main thread, so
 * the calling coroutine must run there.
 */
package veltavo.perfect.sweet.makeup.camera.virtual.makeover.ui.launcher

import androidx.lifecycle.MutableLiveData
import kotlinx.coroutines.CoroutineScope
import app.launcher2.LauncherTopButton
import app.launcher2.topButtons

class PremiumButtonUpdate(private val target: MutableLiveData<LauncherTopButton>) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        target.setValue(topButtons.get(0))
    }
}
