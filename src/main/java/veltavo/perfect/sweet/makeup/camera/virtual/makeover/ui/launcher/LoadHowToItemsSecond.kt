/*
 * Like loadHowToItems, reads bcRepository.getHowTos() on the IO dispatcher and posts the returned
 * LiveData into target with postValue.
 */
package veltavo.perfect.sweet.makeup.camera.virtual.makeover.ui.launcher

import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import app.launcher.BCItem
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun LauncherViewModel.loadHowToItemsSecond(target: MediatorLiveData<LiveData<List<BCItem>>>) = withContext(Dispatchers.IO) {
    target.postValue(bcRepository.getHowTos())
}
