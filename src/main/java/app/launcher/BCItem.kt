/*
 * Wraps a LauncherBCItem for list display and gives DiffUtil an identity (stableId, taken from the
 * item's id in ItemWithId) and a contents check.
 */
package app.launcher

import androidx.recyclerview.widget.DiffUtil
import app.launcher2.LauncherBCItem

sealed class BCItem constructor(val launcherItem: LauncherBCItem) {

    abstract val stableId: Long

    class ItemWithId constructor(launcherBCItem: LauncherBCItem) : BCItem(launcherBCItem) {
        override val stableId: Long = launcherBCItem.id
    }

    companion object {
        val DIFF_CALLBACK = object : DiffUtil.ItemCallback<BCItem>() {
            override fun areItemsTheSame(oldItem: BCItem, newItem: BCItem): Boolean = oldItem.stableId == newItem.stableId

            // ItemWithId does not override equals, so two separate wrappers of the same data still
            // compare as different.
            override fun areContentsTheSame(oldItem: BCItem, newItem: BCItem): Boolean = oldItem == newItem
        }
    }
}
