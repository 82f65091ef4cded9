/*
 * Scroll listener for the launcher footer list. On a snap position change, it updates the banner
 * mute flag on the first two live-show holders and stores the position in the fragment's adapter.
 * Selecting item 0 refreshes playback and tracks tile impressions.
 */
package veltavo.perfect.sweet.makeup.camera.virtual.makeover.activity

import androidx.recyclerview.widget.RecyclerView
import app.makeup.upgrade.RecyclerScrollListener
import app.ui.binding.LauncherFragmentBinding
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.ui.launcher.LiveShowAdapter
import com.pf.common.utility.Log

class SnapPositionListener(
    private val binding: LauncherFragmentBinding,
    private val fragment: LauncherFragment2
) : RecyclerScrollListener {

    override fun onScrolled(
        recyclerView: RecyclerView,
        dx: Int,
        dy: Int
    ) = Unit

    override fun onScrollStateChanged(position: Int) {
        Log.debug("LauncherFragment2", "onSnapPositionChange, position: $position")
        // Only adapter positions 0 and 1 are checked, and holders that are not laid out return
        // null and are skipped. For example, position 1 passes false to holder 0 and true to
        // holder 1.
        for (i in 0 until 2) {
            val holder = binding.footerList.findViewHolderForAdapterPosition(i)
            // The cast throws if a holder here is not a LiveShowViewHolder.
            if (null != holder)
                (holder as LiveShowAdapter.LiveShowViewHolder).setBannerMuted(position == i)
        }

        if (fragment.liveShowAdapter != null)
            fragment.liveShowAdapter?.selectedPosition = position

    }

    override fun onItemSelected(recyclerView: RecyclerView, position: Int) {
        // Only the first item refreshes playback and tracks impressions; selecting any other
        // position does nothing.
        if (position == 0) {
            fragment.utilHelper.refreshPlayback()
            fragment.trackTileImpressions()

        }
    }
}
