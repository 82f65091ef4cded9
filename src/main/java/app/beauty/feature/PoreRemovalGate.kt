/*
 * Decides the pore-removal paywall and free-trial state from the cloud export setting, purchase
 * state, platform and store. The expiry and unlock checks are gated on shouldShowPaywall.
 */
package app.beauty.feature

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.setting.StoreProvider
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.CloudExportHelper
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.PremiumFeatureFreeTrialUtils
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.PremiumFeatureFreeTrialUtils.FreeTrialFeature
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.iap.IAPInfo
import com.pf.common.android.PackageUtils

object PoreRemovalGate {

    /**
     * Export value minus the parsed PORE_REMOVAL trial days, e.g. 6 - "4" gives 2. A non-numeric
     * string makes parseInt throw.
     */
    @JvmStatic
    fun getFreeTrialRemaining(): Int =
        CloudExportHelper.poreExportValue -
            Integer.parseInt(PremiumFeatureFreeTrialUtils.getFreeTrialDays(FreeTrialFeature.PORE_REMOVAL))

    /**
     * The four checks are joined with short-circuit &&, so a set store value is checked only if
     * the earlier checks pass.
     */
    @JvmStatic
    fun shouldShowPaywall(): Boolean =
        !CloudExportHelper.isPoreExportSettingUnset &&
            !IAPInfo.getInstance().checkPurchaseState() &&
            PackageUtils.isYmkPlatform() &&
            !StoreProvider.CURRENT.isChina

    /**
     * Zero or fewer remaining means expired.
     */
    @JvmStatic
    fun isFreeTrialExpired(): Boolean =
        shouldShowPaywall() && getFreeTrialRemaining() <= 0

    /**
     * Unlocked for any export value above 0.
     */
    @JvmStatic
    fun isFeatureUnlocked(): Boolean =
        shouldShowPaywall() && CloudExportHelper.poreExportValue > 0
}
