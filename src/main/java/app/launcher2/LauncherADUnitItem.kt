package app.launcher2

import androidx.lifecycle.x_2
import androidx.recyclerview.widget.h_2
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.ui.launcher.LauncherCounltyStatus

/**
 * Each instance gets its own pair of x_2 holders, both starting at NEW.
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
    val countlyShowEvent: x_2<LauncherCounltyStatus> = x_2(LauncherCounltyStatus.NEW),
    val countlyClickEvent: x_2<LauncherCounltyStatus> = x_2(LauncherCounltyStatus.NEW)
) {
    companion object {
        val diffCallback = object : h_2.f_2<LauncherADUnitItem>() {
            // Uses data-class equality over every constructor field, including both x_2 holders.
            override fun a(oldItem: LauncherADUnitItem, newItem: LauncherADUnitItem): Boolean =
                oldItem == newItem

            // Only adUnitItemID decides whether two items are the same.
            override fun b(oldItem: LauncherADUnitItem, newItem: LauncherADUnitItem): Boolean =
                oldItem.adUnitItemID == newItem.adUnitItemID
        }
    }
}
