/*
 * Wraps a RecyclerScrollListener and reports the SnapHelper's snapped position either on every
 * scroll event or only when scrolling settles to idle. Only changes are reported. The raw scroll
 * callbacks are forwarded after that in both modes, using the listener's callback names as they
 * stand.
 */
package veltavo.perfect.sweet.makeup.camera.virtual.makeover.widgetpool

import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SnapHelper
import app.makeup.upgrade.RecyclerScrollListener
import app.makeup.upgrade.getSnapPosition

class SnapOnScrollListener(private val snapHelper: SnapHelper, private var behavior: Behavior, private var onSnapPositionChangeListener: RecyclerScrollListener?) : RecyclerView.OnScrollListener() {
    /**
     * Last reported position; it starts at -1, and any different result from getSnapPosition is
     * reported.
     */
    private var snapPosition = -1

    enum class Behavior {
        NOTIFY_ON_SCROLL,
        NOTIFY_ON_SCROLL_STATE_IDLE
    }

    override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
        if (behavior == Behavior.NOTIFY_ON_SCROLL_STATE_IDLE && newState == RecyclerView.SCROLL_STATE_IDLE) {
            notifySnapPositionChanged(recyclerView)
        }
        onSnapPositionChangeListener?.onItemSelected(recyclerView, newState)
    }

    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
        if (behavior == Behavior.NOTIFY_ON_SCROLL) {
            notifySnapPositionChanged(recyclerView)
        }
        onSnapPositionChangeListener?.onScrolled(recyclerView, dx, dy)
    }

    fun notifySnapPositionChanged(recyclerView: RecyclerView) {
        val snapPosition = snapHelper.getSnapPosition(recyclerView)
        val snapPositionChanged = this.snapPosition != snapPosition
        if (snapPositionChanged) {
            // The new position goes to the listener's onScrollStateChanged, and the stored value
            // is updated only after that call.
            onSnapPositionChangeListener?.onScrollStateChanged(snapPosition)
            this.snapPosition = snapPosition
        }
    }
}
