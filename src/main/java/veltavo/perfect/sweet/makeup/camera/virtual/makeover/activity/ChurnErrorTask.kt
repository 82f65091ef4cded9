/*
 * Shows a purchase error for the stored code only while the fragment's dialog is visible;
 * otherwise the code is ignored.
 */
package veltavo.perfect.sweet.makeup.camera.virtual.makeover.activity

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.iap.IAPUtils

class ChurnErrorTask(
    private val fragment: LauncherFragment2,
    private val errorCode: Int
) {
    fun run() {
        if (fragment.isDialogVisible())
            IAPUtils.showPurchaseError(errorCode)
    }
}
