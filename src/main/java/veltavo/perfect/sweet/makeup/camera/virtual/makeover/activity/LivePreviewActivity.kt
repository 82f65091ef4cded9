/*
 * Camera activity that selects its own live-settings key before the base onCreate and clears the
 * live-settings cache after the base onDestroy.
 */
package veltavo.perfect.sweet.makeup.camera.virtual.makeover.activity

import android.content.Intent
import android.os.Bundle
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.iap.IAPInfo
import com.pf.makeupcam.camera.LiveSettings

class LivePreviewActivity : CameraActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        // This is set before super.onCreate, so the key is already in place while the base class
        // sets up.
        LiveSettings.setKey("LIVE_PREVIEW_LIVE_SETTING_CONTROL_KEY")

        super.onCreate(savedInstanceState)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
        when (requestCode) {
            // For request code 1205, the purchase state is read again and passed to
            // applyCameraFlags. This branch does not call the base handler, which receives all
            // other codes.
            1205 -> {
                val purchaseInfo: IAPInfo = IAPInfo.getInstance()
                val state = purchaseInfo.checkPurchaseState()
                applyCameraFlags(true, state)
            }
            else ->
                super.onActivityResult(requestCode, resultCode, intent)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        LiveSettings.invalidateCache()
    }

    companion object

}
