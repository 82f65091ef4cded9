/*
 * Decides the PriviLix paywall and free-trial state from the cloud export setting, purchase state,
 * platform and store. Its trial days come from the BODY_TUNER free-trial entry. isFreeTrialExpired
 * goes through shouldShowPaywall, but isFeatureUnlocked repeats the purchase, platform and store
 * checks itself. Because of that, the unlock check can be true even while shouldShowPaywall is
 * false.
 */
package app.beauty.feature

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.activity.EditViewActivity
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.setting.StoreProvider
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.CloudExportHelper
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.PremiumFeatureFreeTrialUtils
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.PremiumFeatureFreeTrialUtils.FreeTrialFeature
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.iap.IAPInfo
import com.pf.common.android.PackageUtils
import com.pf.ymk.model.BeautyMode

object PriviLixGate {

    /**
     * Needs the export setting to be set, no purchase, the YMK platform and a store that is not
     * China. The checks short-circuit in that order.
     */
    @JvmStatic
    fun shouldShowPaywall(): Boolean =
        !CloudExportHelper.isPriviLixExportSettingUnset &&
            !IAPInfo.getInstance().checkPurchaseState() &&
            PackageUtils.isYmkPlatform() &&
            !StoreProvider.CURRENT.isChina

    /**
     * Export value minus the parsed BODY_TUNER trial days, e.g. 3 - "1" gives 2. parseInt throws
     * on a non-numeric string.
     */
    @JvmStatic
    fun getFreeTrialRemaining(): Int =
        CloudExportHelper.priviLixExportValue -
            Integer.parseInt(PremiumFeatureFreeTrialUtils.getFreeTrialDays(FreeTrialFeature.BODY_TUNER))

    /**
     * Expired when the paywall applies and remaining is 0 or less, e.g. value 1 with days "1".
     */
    @JvmStatic
    fun isFreeTrialExpired(): Boolean =
        shouldShowPaywall() && getFreeTrialRemaining() <= 0

    /**
     * isPriviLixUnset is not consulted here. Either an enabled BODY_TUNER mode or an export value
     * of exactly 0 meets the first check.
     */
    @JvmStatic
    fun isFeatureUnlocked(): Boolean =
        (EditViewActivity.enabledBeautyModes.contains(BeautyMode.BODY_TUNER) || CloudExportHelper.priviLixExportValue == 0) &&
            !IAPInfo.getInstance().checkPurchaseState() &&
            PackageUtils.isYmkPlatform() &&
            !StoreProvider.CURRENT.isChina
}
