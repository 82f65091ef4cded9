/*
 * Describes one makeup look card in the launcher list, with flags for edit and live modes. It also
 * carries the show and click analytics state. Its DiffUtil callback tells adapters when a row is
 * the same look and when it must be rebound.
 */
package app.launcher2

import androidx.lifecycle.MutableLiveData
import androidx.recyclerview.widget.DiffUtil
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.ui.launcher.LauncherCounltyStatus

data class LauncherLookItem(
    val id: Long,
    val type: String,
    val guid: String,
    val name: String,
    val description: String,
    val thumbnailURL: String,
    val editMode: Boolean,
    val liveMode: Boolean,
    val countlyShowEvent: MutableLiveData<LauncherCounltyStatus> = MutableLiveData(LauncherCounltyStatus.NEW),
    val countlyClickEvent: MutableLiveData<LauncherCounltyStatus> = MutableLiveData(LauncherCounltyStatus.NEW)
) {
    companion object {
        val DIFF_CALLBACK = object : DiffUtil.ItemCallback<LauncherLookItem>() {
            override fun areItemsTheSame(oldItem: LauncherLookItem, newItem: LauncherLookItem): Boolean {
                // Rows are matched by guid, not by the numeric id, so two items with equal ids but
                // different guids count as different rows.
                return oldItem.guid == newItem.guid
            }

            override fun areContentsTheSame(oldItem: LauncherLookItem, newItem: LauncherLookItem): Boolean {
                // Any property change, including the mode flags or the analytics LiveData
                // references, marks the row changed.
                return oldItem == newItem
            }
        }
    }
}
