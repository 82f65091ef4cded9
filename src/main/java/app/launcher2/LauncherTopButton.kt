/*
 * Models one button in the launcher's top bar, with a drawable and a mutable visibility flag. Its
 * DiffUtil callback matches buttons by id.
 */
package app.launcher2

import android.view.View
import androidx.annotation.DrawableRes
import androidx.recyclerview.widget.DiffUtil

data class LauncherTopButton(
    val id: Long,
    val buttonName: String,
    @DrawableRes
    val src: Int,
    var isVisible: Boolean = true) {
    /**
     * Recomputed on every read, so it follows later changes to isVisible. A hidden button becomes
     * GONE and takes no layout space.
     */
    val visibility get() = if (isVisible) View.VISIBLE else View.GONE
    companion object {
        val DIFF_CALLBACK = object : DiffUtil.ItemCallback<LauncherTopButton>() {
            override fun areItemsTheSame(oldItem: LauncherTopButton, newItem: LauncherTopButton): Boolean {
                return oldItem.id == newItem.id
            }

            override fun areContentsTheSame(oldItem: LauncherTopButton, newItem: LauncherTopButton): Boolean {
                return oldItem == newItem
            }
        }
    }
}
