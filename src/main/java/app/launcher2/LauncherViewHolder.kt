package app.launcher2

import android.view.View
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
