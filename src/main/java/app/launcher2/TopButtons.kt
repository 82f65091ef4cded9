/*
 * Defines the fixed top-bar button list: premium, shop, youtube and setting, with ids 0 to 3. Each
 * visibility flag is computed from purchase, platform, store and memory checks once, when this
 * top-level list is first initialized, so later state changes do not update it.
 */
package app.launcher2

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.R
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.setting.StoreProvider
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.LowMemoryRestriction
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.iap.IAPInfo
import com.pf.common.android.PackageUtils

val topButtons = listOf(
    LauncherTopButton(0,
        "premium_icon",
        R.drawable.image_selector_launcher_subscription_entry,
        !IAPInfo.instance.checkPurchaseState() && PackageUtils.isYmkPlatform() && !StoreProvider.CURRENT.isChina),
    LauncherTopButton(1,
        "shop",
        R.drawable.ycs_bc_image_selector_bottombar_shop_btn),
    LauncherTopButton(2,
        "youtube",
        R.drawable.btn_launcher_youtube_n,
        !StoreProvider.CURRENT.isChina),
    LauncherTopButton(3,
        "setting",
        R.drawable.btn_setting_n,
        StoreProvider.CURRENT.isChina || LowMemoryRestriction.isBcPageRestricted())
)
