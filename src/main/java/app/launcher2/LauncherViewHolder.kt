package app.launcher2

import android.view.View
import androidx.lifecycle.MutableLiveData
import androidx.recyclerview.widget.LinearLayoutManager
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.domain.launcher.LauncherViewItem

/**
 * Sealed, so these two holders are the only kinds. Each pairs a view with the launcher item it
 * shows.
 */
sealed class LauncherViewHolder(
    val view: View,
    val viewItem: LauncherViewItem,
) {
    /** Whether the view lies within the launcher's visible area; LauncherViewModel keeps it. */
    val isOverlapped = MutableLiveData(false)

    /**
     * The vertical span on screen (top, bottom) that must lie within the visible area for the
     * view to count as shown: the whole view when focus-based, else only its middle line.
     */
    fun bounds(isFocusBased: Boolean): Pair<Float, Float> {
        val location = IntArray(2)
        view.getLocationOnScreen(location)
        val top = location[1].toFloat()
        val bottom = top + view.height
        if (isFocusBased) {
            return top to bottom
        }
        val center = (top + bottom) / 2
        return center to center
    }

    class LinearLayoutHolder(
        view: View,
        contentType: LauncherViewItem,
        val layoutManager: LinearLayoutManager,
    ) : LauncherViewHolder(view, contentType)

    /**
     * Holds the first and last completely visible positions taken from the layout.
     */
    class GridPositionHolder(
        view: View,
        contentType: LauncherViewItem,
        val firstCompletelyVisibleItemPosition: Int,
        val lastCompletelyVisibleItemPosition: Int,
    ) : LauncherViewHolder(view, contentType)
}
