/*
 * Wraps a live show response for the launcher list and builds its LiveRoomInfo once, when the item
 * is constructed. The isLive flag picks between the stream and the replay. A DiffUtil callback
 * matches rows by live id.
 */
package app.launcher2

import android.text.TextUtils
import androidx.lifecycle.MutableLiveData
import androidx.recyclerview.widget.DiffUtil
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.ui.launcher.LauncherCounltyStatus
import ycl.daltarex.model.Live
import ycl.daltarex.pages.live.LiveRoomInfo

data class LauncherLiveShowItem(
    val liveInfo: Live.GetLiveInfoResponse,
    val isLive: Boolean,
    val countlyShowEvent: MutableLiveData<LauncherCounltyStatus> = MutableLiveData(LauncherCounltyStatus.NEW),
    val countlyClickEvent: MutableLiveData<LauncherCounltyStatus> = MutableLiveData(LauncherCounltyStatus.NEW),
) {
    // A live show plays its (preferably secure) pull URL, a finished one its replay URL.
    val liveRoomInfo = if (isLive) {
        // TextUtils.isEmpty is true for both null and "", so a missing secure URL falls back to
        // the plain pullUrl.
        val pullUrl = if (TextUtils.isEmpty(liveInfo.pullUrlSecure)) {
            liveInfo.pullUrl
        } else {
            liveInfo.pullUrlSecure
        }
        // The pull URL stays the plain one, while the play URL is whichever was chosen above.
        LiveRoomInfo
            .LiveRoomInfoBuilder()
            .setLiveInfo(liveInfo)
            .setPullUrl(liveInfo.pullUrl)
            .setPlayUrl(pullUrl)
            .setUrlType(com.google.android.exoplayer2.util.Util.inferContentType(pullUrl))
            .build()
    } else {
        // A replay sets no pull URL, only the replay URL and its inferred type.
        LiveRoomInfo
            .LiveRoomInfoBuilder()
            .setLiveInfo(liveInfo)
            .setPlayUrl(liveInfo.replayUrl)
            .setUrlType(com.google.android.exoplayer2.util.Util.inferContentType(liveInfo.replayUrl))
            .build()
    }
    /**
     * liveRoomInfo is declared in the body, so data-class equality and copy ignore it and compare
     * only the constructor properties.
     */
    companion object {
        val DIFF_CALLBACK = object : DiffUtil.ItemCallback<LauncherLiveShowItem>() {
            override fun areItemsTheSame(oldItem: LauncherLiveShowItem, newItem: LauncherLiveShowItem): Boolean {
                return oldItem.liveInfo.liveId == newItem.liveInfo.liveId
            }

            override fun areContentsTheSame(oldItem: LauncherLiveShowItem, newItem: LauncherLiveShowItem): Boolean {
                return oldItem == newItem
            }
        }
    }
}
