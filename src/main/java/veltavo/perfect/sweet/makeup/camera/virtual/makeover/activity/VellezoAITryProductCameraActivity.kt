package veltavo.perfect.sweet.makeup.camera.virtual.makeover.activity

import android.os.Bundle
import com.pf.makeupcam.camera.LiveSettings

/**
 * Camera activity for trying a product recommended by [VellezoAIResultWebViewActivity].
 * This is child class of [CameraActivity]
 */
class VellezoAITryProductCameraActivity : CameraActivity() {
    /**
     * The key is set before the base camera initialises, and the cache is cleared only after
     * super.onDestroy.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        LiveSettings.setKey("VELLEZO_AI_TRY_PRODUCT_LIVE_SETTING_CONTROL_KEY")
        super.onCreate(savedInstanceState)
    }

    override fun onDestroy() {
        super.onDestroy()
        LiveSettings.invalidateCache()
    }
}
