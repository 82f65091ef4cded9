/*
 * Shared checks for the premium wrinkle-removal free trial across the four wrinkle beauty modes.
 * canUsePremium requires the export setting to be set, no purchase, the YMK platform and a store
 * outside China. isTrialExhausted and hasTrialLeft both require canUsePremium and then look at the
 * trial counts from CloudExportHelper and PremiumFeatureFreeTrialUtils.
 */
package veltavo.perfect.sweet.makeup.camera.virtual.makeover.widgetpool.panel.ng.simple.strength

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.setting.StoreProvider
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.CloudExportHelper
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.PremiumFeatureFreeTrialUtils
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.iap.IAPInfo
import com.torletro.youcammakeup.kernelctrl.status.StatusManager
import com.pf.common.android.PackageUtils
import com.pf.ymk.model.BeautyMode

object WrinkleHelper {

    val wrinkleRemovalModeList: List<BeautyMode> by lazy {
        listOf(
                BeautyMode.WRINKLE_REMOVAL,
                BeautyMode.FOREHEAD_LINES,
                BeautyMode.EYE_WRINKLES,
                BeautyMode.NASOLABIAL_FOLDS
        )
    }

    @JvmStatic
    fun getRemainingTrials(): Int {
        val wrinkleConsumeCount = CloudExportHelper.wrinkleExportValue
        val premiumFreeTrialSession = PremiumFeatureFreeTrialUtils.getRemainingFreeTrials(
                PremiumFeatureFreeTrialUtils.FreeTrialFeature.WRINKLE_REMOVAL)
        // The export value minus the remaining free trials; for example, 5 and 2 give 3.
        return wrinkleConsumeCount - premiumFreeTrialSession.toInt()
    }

    @JvmStatic
    fun isPremiumWrinkleMode(premiumEffectBeautyMode: BeautyMode): Boolean {
        val currentStatusManagerBeautyMode = StatusManager.getDefault().beautyMode
        // Both the current StatusManager mode and the given mode must be in the list; for example,
        // FOREHEAD_LINES with a current mode of EYE_WRINKLES gives true.
        return wrinkleRemovalModeList.contains(currentStatusManagerBeautyMode) && wrinkleRemovalModeList.contains(premiumEffectBeautyMode)
    }

    @JvmStatic
    fun canUsePremium(): Boolean = !CloudExportHelper.isWrinkleExportSettingUnset &&
            !IAPInfo.getInstance().checkPurchaseState() &&
            PackageUtils.isYmkPlatform() &&
            !StoreProvider.CURRENT.isChina

    @JvmStatic
    fun isTrialExhausted(): Boolean = canUsePremium() && getRemainingTrials() <= 0

    @JvmStatic
    fun hasTrialLeft(): Boolean = canUsePremium() && CloudExportHelper.wrinkleExportValue > 0
}
