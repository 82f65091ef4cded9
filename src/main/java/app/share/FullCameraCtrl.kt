/*
 * A camera controller for the full preview. It stretches the camera buffer to fill the view, hides
 * the reset-effect icon, accepts every preview setting and strips padding instead of applying the
 * given insets. It also uses a ShotAndCountdownTimer as the shot timer and takes the flag state
 * from the camera session.
 */
package app.share

import android.graphics.Rect
import android.view.View
import androidx.fragment.app.FragmentActivity
import app.ids.ActivityHost
import app.util.ViewSet
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.BaseFragmentActivity
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.R
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.camera.CameraCtrl
import com.torletro.clgpuimage.GPUImage
import com.google.common.collect.Range
import com.pf.makeupcam.camera.GPUImageCameraView

class FullCameraCtrl(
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
        ViewSet.ofView(rootView, R.id.cameraResetEffectIcon)
            .hide()
    }

    override fun isSessionFlagEnabled(): Boolean {
        return cameraSession.isFlagEnabled()
    }

    override fun createShotTimer() {
        shotTimer = ShotAndCountdownTimer()
    }

    // Every preview range and frame size is accepted
    override fun isPreviewSupported(range: Range<Float>?, frameH: Int, frameW: Int): Boolean {
        return true
    }

    override fun setButtonsEnabled(enabled: Boolean) {
        updateButtons(false, enabled)
    }

    override fun applyViewPadding(view: View?, rect: Rect?) {
        // The rect is ignored; padding is set to zero on all four sides, and a null view is
        // skipped.
        view?.setPadding(0, 0, 0, 0)
    }
}
