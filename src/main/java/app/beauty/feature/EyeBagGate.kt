/*
 * Decides the eye-bag paywall and free-trial state from the cloud export setting, purchase state,
 * platform and store. The expiry and unlock checks both require shouldShowPaywall to be true
 * first.
 */
package app.beauty.feature

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.setting.StoreProvider
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.CloudExportHelper
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.PremiumFeatureFreeTrialUtils
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.PremiumFeatureFreeTrialUtils.FreeTrialFeature
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.iap.IAPInfo
import com.pf.common.android.PackageUtils

object EyeBagGate {

    /**
     * Export value minus the parsed EYE_BAG trial days, e.g. 4 - "1" gives 3. A non-numeric string
     * makes parseInt throw.
     */
    @JvmStatic
    fun getFreeTrialRemaining(): Int =
        CloudExportHelper.eyebagExportValue -
            Integer.parseInt(PremiumFeatureFreeTrialUtils.getFreeTrialDays(FreeTrialFeature.EYE_BAG))

    /**
     * Short-circuits, so the purchase, platform and store checks run only when the setting is set.
     */
    @JvmStatic
    fun shouldShowPaywall(): Boolean =
        !CloudExportHelper.isEyebagExportSettingUnset &&
            !IAPInfo.getInstance().checkPurchaseState() &&
            PackageUtils.isYmkPlatform() &&
            !StoreProvider.CURRENT.isChina

    /**
     * A result of 0 or less counts as expired.
     */
    @JvmStatic
    fun isFreeTrialExpired(): Boolean =
        shouldShowPaywall() && getFreeTrialRemaining() <= 0

    /**
     * True for any export value above 0, whatever the trial days.
     */
    @JvmStatic
    fun isFeatureUnlocked(): Boolean =
        shouldShowPaywall() && CloudExportHelper.eyebagExportValue > 0
}
