/*
 * Holds one editor-choice card for the launcher list, with a DiffUtil callback for list adapters.
 * The two LiveData holders start as NEW and track the show and click analytics state of each card.
 */
package app.launcher2

import androidx.lifecycle.MutableLiveData
import androidx.recyclerview.widget.DiffUtil
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.ui.launcher.LauncherCounltyStatus

data class LauncherEditorChoiceItem(
    val id: Long,
    val title: String,
    val src: String,
    val link: String,
    val countlyShowEvent: MutableLiveData<LauncherCounltyStatus> = MutableLiveData(LauncherCounltyStatus.NEW),
    val countlyClickEvent: MutableLiveData<LauncherCounltyStatus> = MutableLiveData(LauncherCounltyStatus.NEW)
) {
    companion object {
        val DIFF_CALLBACK = object : DiffUtil.ItemCallback<LauncherEditorChoiceItem>() {
            override fun areItemsTheSame(oldItem: LauncherEditorChoiceItem, newItem: LauncherEditorChoiceItem): Boolean {
                // Identity is the numeric id alone, so an item whose title or link changed is
                // still treated as the same row and is redrawn in place rather than removed and
                // inserted.
                return oldItem.id == newItem.id
            }

            override fun areContentsTheSame(oldItem: LauncherEditorChoiceItem, newItem: LauncherEditorChoiceItem): Boolean {
                // Data-class equality compares every constructor property, the two LiveData
                // holders included.
                return oldItem == newItem
            }
        }
    }
}
