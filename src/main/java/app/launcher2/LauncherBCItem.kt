/*
 * Models one how-to item for the launcher list, whose source picks its icon, with two observable
 * tracking states that start at NEW. parseItemSource turns a raw type string into a source, and
 * the DiffUtil callback matches rows by id and redraws them when data-class equality fails.
 */
package app.launcher2

import androidx.annotation.DrawableRes
import androidx.lifecycle.MutableLiveData
import androidx.recyclerview.widget.DiffUtil
import app.content.selectInt
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.R
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.domain.launcher.BCItemSource
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.ui.launcher.LauncherCounltyStatus

data class LauncherBCItem(
    val id: Long,
    val src: String?,
    val text: String,
    val link: String,
    val videoUri: String? = null,
    val itemSource: BCItemSource = BCItemSource.BLOG,
    val countlyShowEvent: MutableLiveData<LauncherCounltyStatus> = MutableLiveData(LauncherCounltyStatus.NEW),
    val countlyClickEvent: MutableLiveData<LauncherCounltyStatus> = MutableLiveData(LauncherCounltyStatus.NEW)
) {
    /**
     * Fixed when the item is built; NONE reuses the blog icon.
     */
    @DrawableRes
    val iconRes: Int = when (itemSource) {
        BCItemSource.BLOG, BCItemSource.NONE -> R.drawable.ico_ymk_howto_blogicon
        BCItemSource.IG -> R.drawable.ico_ymk_howto_igicon
        BCItemSource.YOUTUBE -> R.drawable.ico_ymk_howto_yticon
    }

    /**
     * NONE is the only source that makes the condition false, so BLOG, IG and YOUTUBE all give the
     * same value.
     */
    fun hasItemSource(): Int =
        (itemSource != BCItemSource.NONE).selectInt()

    companion object {
        val diffCallback = object : DiffUtil.ItemCallback<LauncherBCItem>() {
            override fun areContentsTheSame(oldItem: LauncherBCItem, newItem: LauncherBCItem): Boolean =
                oldItem == newItem

            override fun areItemsTheSame(oldItem: LauncherBCItem, newItem: LauncherBCItem): Boolean =
                oldItem.id == newItem.id
        }

        // Compares type case-sensitively with each source's toString; any other string maps to
        // NONE.
        fun parseItemSource(type: String): BCItemSource = when (type) {
            BCItemSource.BLOG.toString() -> BCItemSource.BLOG
            BCItemSource.IG.toString() -> BCItemSource.IG
            BCItemSource.YOUTUBE.toString() -> BCItemSource.YOUTUBE
            else -> BCItemSource.NONE
        }
    }
}
