/*
 * Decides whether the aging feature is offered, and whether cloud exports can run, from a fixed
 * series of checks that returns false at the first one that fails.
 */
package aging

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.setting.StoreProvider
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.CloudExportHelper
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.iap.IAPInfo
import com.pf.common.android.PackageUtils

object AgingFeatureGate {
  /**
   * Whether the aging feature may be offered in this build and store.
   */
  @JvmStatic
  fun isAgingAvailable(): Boolean {
    // The checks run in this order: export setting unset, checkPurchaseState() true, not the YMK
    // platform, then a China store; any match returns false.
    if (CloudExportHelper.isAgingExportSettingUnset) {
      return false
    }
    if (IAPInfo.getInstance().checkPurchaseState()) {
      return false
    }
    if (!PackageUtils.isYmkPlatform()) {
      return false
    }
    if (StoreProvider.CURRENT.isChina()) {
      return false
    }

    return true
  }

  @JvmStatic
  fun hasAgingCloudQuota(): Boolean {
    // Short-circuits, so the export value is read only when the feature is available; a value of
    // zero or below means no quota.
    return isAgingAvailable() && (CloudExportHelper.agingExportValue > 0)
  }
}
