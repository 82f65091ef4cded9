/*
 * Turns a capture result into a processed bitmap, after first recording the camera type and
 * starting the consultation session timer.
 */
package veltavo.perfect.sweet.makeup.camera.virtual.makeover.camera

import android.graphics.Bitmap
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.clflurry.EventHelper
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.consultation.ConsultationModeUnit
import com.pf.makeupcam.camera.LiveMakeupCtrl
import java.util.concurrent.Callable

class PreProcessedImageCallable(private val captureResult: LiveMakeupCtrl.LiveMakeupResult?) :
    Callable<Bitmap> {
    @Throws(AiRecommendCameraCtrl.PreProcessedImageException::class)
    override fun call(): Bitmap {
        EventHelper.setCamType(EventHelper.CamType.AI_TRANSFER_TAKE_PHOTO)
        ConsultationModeUnit.SessionTimer.start()
        
        captureResult?.bitmap?.let { bitmap ->
            if (!bitmap.isRecycled) {
                // The cropped image is used when there is one; if cropResult returns null, the
                // downscaled original is returned.
                return AiRecommendCameraCtrl.cropResult(captureResult) ?: AiRecommendCameraCtrl.downscaleOriginal(captureResult)
            }
        }
        
        // Reached when the result or its bitmap is null or the bitmap is recycled; the timer has
        // already been started.
        throw AiRecommendCameraCtrl.PreProcessedImageException("Pre-ProcessImage failed!")
    }
}
