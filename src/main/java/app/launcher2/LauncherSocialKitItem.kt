/*
 * Represents a social-kit app card, with resource ids for its image, title and description. The
 * deeplink is used to reach the app. Installation state decides the button label, and a DiffUtil
 * callback keyed on id drives list updates.
 */
package app.launcher2

import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import androidx.lifecycle.MutableLiveData
import androidx.recyclerview.widget.DiffUtil
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.R
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.ui.launcher.LauncherCounltyStatus

data class LauncherSocialKitItem(
    val id: Long,
    val appName: String,
    @DrawableRes
    val src: Int,
    @StringRes
    val title: Int,
    @StringRes
    val description: Int,
    var hasInstalled: Boolean = false,
    var deeplink: String,
    val countlyShowEvent: MutableLiveData<LauncherCounltyStatus> = MutableLiveData(LauncherCounltyStatus.NEW),
    val countlyClickEvent: MutableLiveData<LauncherCounltyStatus> = MutableLiveData(LauncherCounltyStatus.NEW)
) {
    /**
     * Evaluated once at construction, so setting hasInstalled later leaves the label unchanged.
     * Build a new item, for example with copy(hasInstalled = true), to switch from the get label
     * to the open label.
     */
    @StringRes
    val buttonTextRes: Int = if (hasInstalled) {
        R.string.launcher_open
    } else {
        R.string.launcher_get
    }
    companion object {
        val DIFF_CALLBACK = object : DiffUtil.ItemCallback<LauncherSocialKitItem>() {
            override fun areItemsTheSame(oldItem: LauncherSocialKitItem, newItem: LauncherSocialKitItem): Boolean {
                return oldItem.id == newItem.id
            }

            override fun areContentsTheSame(oldItem: LauncherSocialKitItem, newItem: LauncherSocialKitItem): Boolean {
                // Equality covers hasInstalled and deeplink because they are constructor
                // properties, but not buttonTextRes.
                return oldItem == newItem
            }
        }
    }
}
