/*
 * Gates the object removal tool behind a paywall using the cloud export setting, the purchase
 * state, the platform and the store. Both trial checks return false whenever shouldShowPaywall
 * does.
 */
package app.beauty.feature

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.setting.StoreProvider
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.CloudExportHelper
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.PremiumFeatureFreeTrialUtils
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.PremiumFeatureFreeTrialUtils.FreeTrialFeature
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.iap.IAPInfo
import com.pf.common.android.PackageUtils

object BlemishRemovalGate {

    /**
     * Export value minus the parsed trial days: value 7 with days "3" gives 4. Non-numeric days
     * throw NumberFormatException.
     */
    @JvmStatic
    fun getFreeTrialRemaining(): Int =
        CloudExportHelper.blemishExportValue -
            Integer.parseInt(PremiumFeatureFreeTrialUtils.getFreeTrialDays(FreeTrialFeature.BLEMISH))

    /**
     * Applies only when the blemish export is set, nothing is purchased, the platform is YMK and the
     * store is not isChina.
     */
    @JvmStatic
    fun shouldShowPaywall(): Boolean =
        !CloudExportHelper.isBlemishExportSettingUnset &&
            !IAPInfo.getInstance().checkPurchaseState() &&
            PackageUtils.isYmkPlatform() &&
            !StoreProvider.CURRENT.isChina

    /**
     * Zero counts as expired, so value 3 with days "3" gives 0 and returns true.
     */
    @JvmStatic
    fun isFreeTrialExpired(): Boolean =
        shouldShowPaywall() && getFreeTrialRemaining() <= 0

    /**
     * Checks only that the export value is positive, not how many days remain.
     */
    @JvmStatic
    val isFeatureUnlocked: Boolean
        get() = shouldShowPaywall() && CloudExportHelper.blemishExportValue > 0
}
