/*
 * A camera controller that stretches the camera buffer to fill the view and hides the reset-effect
 * icon. Once the base class has set up its views, it places a try-on web panel in the product
 * panel container and hands that panel this controller. The panel gets the activity's intent
 * extras plus a page link. Button updates go through the base class's updateButtons with false as
 * the first argument.
 */
package app.share

import android.os.Bundle
import android.view.View
import androidx.fragment.app.FragmentActivity
import app.ids.ActivityHost
import app.util.ViewSet
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.BaseFragmentActivity
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.R
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.camera.CameraCtrl
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.camera.panel.smashboxai.VellezoAITryProductWebViewFragment
import com.torletro.clgpuimage.GPUImage
import com.pf.makeupcam.camera.GPUImageCameraView

class BasicCameraCtrl(
    activity: FragmentActivity,
    baseSupport: ActivityHost,
    accountHoldSupport: BaseFragmentActivity.PurchaseCheckHelper,
    rootView: View,
    cameraGLSurfaceView: GPUImageCameraView,
    cameraCtrlListener: CameraCtrl.CameraBackListener
) : CameraCtrl(activity, baseSupport, accountHoldSupport, rootView, cameraGLSurfaceView, cameraCtrlListener) {

    override fun setupViews() {
        // The base setup runs first, so the scale type and the hidden icon are applied on top of
        // it.
        super.setupViews()
        cameraView.getGPUImage().setScaleType(GPUImage.ScaleType.FIT_XY_CAMERA_YUV_BUFFER)
        ViewSet.ofView(rootView, R.id.cameraResetEffectIcon)
            .hide()
        // The AI detection result's product panel: its try-on page (the intent's product, shape
        // and page link) over the camera, trying its products on through this camera.
        val panel = VellezoAITryProductWebViewFragment()
        // The arguments copy all of the intent's extras; getStringExtra gives null when
        // TRY_ON_PROMOTION_PAGE_URL is absent, so the link argument is then null.
        panel.arguments = Bundle(activity.intent.extras).apply {
            putString("WebViewFragment_PARAM_WEB_URL", activity.intent.getStringExtra("TRY_ON_PROMOTION_PAGE_URL"))
        }
        panel.setCameraCtrl(this)
        // commitAllowingStateLoss lets the replace go through even after the activity has saved
        // its state, though the change can then be lost if the activity is later restored.
        activity.supportFragmentManager.beginTransaction().replace(R.id.tryProductPanelContainer, panel).commitAllowingStateLoss()
    }

    override fun setButtonsEnabled(enabled: Boolean) {
        updateButtons(false, enabled)
    }
}
