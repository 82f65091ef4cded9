/*
 * Describes one launcher ad unit with its banner images and two observable tracking states, and
 * gives list adapters a DiffUtil callback that matches rows by adUnitItemID and redraws them when
 * data-class equality fails.
 */
package app.launcher2

import androidx.lifecycle.MutableLiveData
import androidx.recyclerview.widget.DiffUtil
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.ui.launcher.LauncherCounltyStatus

/**
 * Each instance gets its own pair of MutableLiveData holders, both starting at NEW.
 */
data class LauncherADUnitItem(
    val adUnitID: String,
    val adUnitItemID: String,
    val endDate: Long,
    val queen: Boolean = false,
    val actionURL: String,
    val weight: Int,
    val minAppVersion: String,
    val adImageURL: String,
    val lastModified: Long,
    val type: String,
    val order: Int,
    val bannerTitle: String,
    val featureName: String,
    val bannerImages: BannerImages,
    val isPremium: Boolean,
    val countlyShowEvent: MutableLiveData<LauncherCounltyStatus> = MutableLiveData(LauncherCounltyStatus.NEW),
    val countlyClickEvent: MutableLiveData<LauncherCounltyStatus> = MutableLiveData(LauncherCounltyStatus.NEW)
) {
    companion object {
        /**
         * A single shared callback instance, which keeps no state between comparisons.
         */
        val diffCallback = object : DiffUtil.ItemCallback<LauncherADUnitItem>() {
            // Uses data-class equality over every constructor field, including both MutableLiveData holders.
            override fun areContentsTheSame(oldItem: LauncherADUnitItem, newItem: LauncherADUnitItem): Boolean =
                oldItem == newItem

            // Row identity rests only on adUnitItemID, so two items with different adUnitID but
            // the same item ID count as one row, which is then compared for content.
            override fun areItemsTheSame(oldItem: LauncherADUnitItem, newItem: LauncherADUnitItem): Boolean =
                oldItem.adUnitItemID == newItem.adUnitItemID
        }
    }
}
