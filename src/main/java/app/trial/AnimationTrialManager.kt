/*
 * Tracks animation free trials. The used count is stored as a string in
 * PremiumFeatureFreeTrialUtils and checked against a cloud-configured limit, and the upsell is
 * gated on purchase, platform and store.
 */
package app.trial

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.setting.StoreProvider
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.CloudExportHelper
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.PremiumFeatureFreeTrialUtils
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.PremiumFeatureFreeTrialUtils.FreeTrialFeature
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.iap.IAPInfo
import com.pf.common.android.PackageUtils
import kotlin.jvm.JvmStatic

object AnimationTrialManager {
  @JvmStatic
  fun getAnimationTrialsLeft(): Int {
    // parseInt throws NumberFormatException if the stored value is not numeric.
    val current = Integer.parseInt(PremiumFeatureFreeTrialUtils.getValue(FreeTrialFeature.ANIMATION))
    val max = CloudExportHelper.animationExportValue
    // With a limit of 3 and 5 uses, this gives max(-2, 0) = 0.
    return Math.max(max - current, 0)
  }

  @JvmStatic
  fun useAnimationTrial() {
    val freeTrialUtils = PremiumFeatureFreeTrialUtils
    val feature = FreeTrialFeature.ANIMATION
    freeTrialUtils.setValue(feature, (Integer.parseInt(freeTrialUtils.getValue(feature)) + 1).toString())
  }

  /**
   * All four checks must hold: the cloud setting is present, no purchase, the YMK platform and a
   * non-China store.
   */
  @JvmStatic
  fun isUpsellAllowed() = !CloudExportHelper.isAnimationExportSettingUnset && !IAPInfo.getInstance().checkPurchaseState() && PackageUtils.isYmkPlatform() && !StoreProvider.CURRENT.isChina

  @JvmStatic
  fun isFreeTrialActive() = PremiumFeatureFreeTrialUtils.isActive
}
