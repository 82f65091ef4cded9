/*
 * A camera controller that stretches the camera buffer to fill the view and hides both the media
 * buttons and the reset-effect icon. Callers pass flag settings through applyCameraFlags to the
 * flag controller. Its controls are refreshed after each base UI refresh.
 */
package app.share

import android.view.View
import androidx.fragment.app.FragmentActivity
import app.ids.ActivityHost
import app.util.ViewSet
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.BaseFragmentActivity
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.R
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.camera.CameraCtrl
import com.torletro.clgpuimage.GPUImage
import com.pf.makeupcam.camera.GPUImageCameraView

class ResetCameraCtrl(
    activity: FragmentActivity,
    baseSupport: ActivityHost,
    accountHoldSupport: BaseFragmentActivity.PurchaseCheckHelper,
    rootView: View,
    cameraGLSurfaceView: GPUImageCameraView,
    cameraCtrlListener: CameraCtrl.CameraBackListener
) : CameraCtrl(activity, baseSupport, accountHoldSupport, rootView, cameraGLSurfaceView, cameraCtrlListener) {
    override fun setupViews() {
        super.setupViews()
        cameraView.getGPUImage().setScaleType(GPUImage.ScaleType.FIT_XY_CAMERA_YUV_BUFFER)
        ViewSet.ofView(rootView, R.id.cameraMediaButtons, R.id.cameraResetEffectIcon)
            .hide()
    }

    override fun setButtonsEnabled(enabled: Boolean) {
        updateButtons(false, enabled)
    }

    fun applyCameraFlags(enabled: Boolean, auto: Boolean) {
        flagController.setFlags(enabled, auto)
    }

    override fun refreshUi() {
        super.refreshUi()
        // Runs after super.refreshUi(), so it works on the state the base refresh leaves behind.
        updateControls()
    }
}
