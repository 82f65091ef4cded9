/*
 * Fetches how-to items from bcRepository on the IO dispatcher and hands the returned LiveData to
 * target with postValue, which may be called off the main thread.
 */
package veltavo.perfect.sweet.makeup.camera.virtual.makeover.ui.launcher

import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import app.launcher.BCItem
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun LauncherViewModel.loadHowToItems(target: MediatorLiveData<LiveData<List<BCItem>>>) = withContext(Dispatchers.IO) {
    target.postValue(bcRepository.getHowTos())
}
