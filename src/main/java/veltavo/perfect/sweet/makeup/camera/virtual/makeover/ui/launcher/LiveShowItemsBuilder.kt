package veltavo.perfect.sweet.makeup.camera.virtual.makeover.ui.launcher

import androidx.arch.core.util.Function
import androidx.lifecycle.LiveData
import androidx.lifecycle.liveData
import app.launcher2.LauncherLiveShowItem
import ycl.daltarex.model.Live

/**
 * Turns a launcher banner response into at most two live show items, publishing them both to
 * liveShowItems and as a one-value LiveData.
 */
internal class LiveShowItemsBuilder(
    private val model: LauncherViewModel
) : Function<Any?, LiveData<List<LauncherLiveShowItem>>> {
    override fun apply(o: Any?): LiveData<List<LauncherLiveShowItem>> {
        // Any input other than a Live.ListLauncherBannerResponse, null included, makes this cast
        // throw.
        val liveInfoList = o as Live.ListLauncherBannerResponse
        val result = mutableListOf<LauncherLiveShowItem>()
        // Null results give two empty groups, so the item list ends up empty.
        val pair = if (liveInfoList.results != null) model.splitLiveShows(liveInfoList.results!!) else Pair(emptyList<Live.GetLiveInfoResponse>(), emptyList<Live.GetLiveInfoResponse>())
        // At most two live shows: random picks from the first group, topped up from the second
        if (pair.first.isNotEmpty()) {
            val shuffledIndices = pair.first.indices.toList().shuffled()
            val limit = minOf(shuffledIndices.size, 2)
            for (i in 0 until limit) {
                result.add(LauncherLiveShowItem(pair.first[shuffledIndices[i]], true))
            }
        }
        if (result.size < 2 && pair.second.isNotEmpty()) {
            val shuffledIndices = pair.second.indices.toList().shuffled()
            // The second group only fills the slots left over: one pick from the first group
            // leaves room for one more.
            val limit = minOf(shuffledIndices.size, 2 - result.size)
            for (i in 0 until limit) {
                result.add(LauncherLiveShowItem(pair.second[shuffledIndices[i]], true))
            }
        }

        // The state gets a copy, while the emitted LiveData carries the working list itself.
        model.liveShowItems.value = result.toList()

        val returnVal = liveData<List<LauncherLiveShowItem>>(block = { emit(result) })
        return returnVal
    }
}
