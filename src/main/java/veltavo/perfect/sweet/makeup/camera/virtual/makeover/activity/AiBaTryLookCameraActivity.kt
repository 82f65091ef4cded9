/*
 * Opens the camera with the advisor's try-look panel on top of it. The LiveSettings key is set
 * before super.onCreate, so anything the base activity reads from LiveSettings during creation
 * uses that key, and onDestroy clears the cache after the base teardown.
 */
package veltavo.perfect.sweet.makeup.camera.virtual.makeover.activity

import android.os.Bundle
import app.ai.panel.AiBaTryLookFragment2
import app.share.FullCameraCtrl
import com.pf.makeupcam.camera.LiveSettings
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.R

class AiBaTryLookCameraActivity : CameraActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        LiveSettings.setKey("AI_BA_TRY_LOOK_LIVE_SETTING_CONTROL_KEY")
        super.onCreate(savedInstanceState)
        // The advisor's looks over the camera, on the one Try chose, as the editor hosts them.
        val looks = AiBaTryLookFragment2()
        looks.arguments = intent.extras
        // The cast throws ClassCastException if cameraCtrl is not a FullCameraCtrl.
        looks.setCameraCtrl(cameraCtrl as FullCameraCtrl)
        supportFragmentManager.beginTransaction().replace(R.id.aiBaTryLookView, looks).commitAllowingStateLoss()
    }

    override fun onDestroy() {
        super.onDestroy()
        LiveSettings.invalidateCache()
    }

    companion object {
    }
}
