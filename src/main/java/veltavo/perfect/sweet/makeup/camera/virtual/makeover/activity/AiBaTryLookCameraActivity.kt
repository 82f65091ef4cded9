package veltavo.perfect.sweet.makeup.camera.virtual.makeover.activity

import android.os.Bundle
import com.pf.makeupcam.camera.LiveSettings

class AiBaTryLookCameraActivity : CameraActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        // Set before super.onCreate so camera setup reads this key's settings.
        LiveSettings.setKey("AI_BA_TRY_LOOK_LIVE_SETTING_CONTROL_KEY")
        super.onCreate(savedInstanceState)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Clears cached settings after this camera closes.
        LiveSettings.invalidateCache()
    }

    companion object {
    }
}
