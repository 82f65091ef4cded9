/*
 * Holds mutable options for exporting an animation: duration, output format, resolution, sizes,
 * GIF frame delay and crop mode.
 */
package app.animation

import android.graphics.RectF
import app.common.FloatSize
import app.common.IntSize
import com.torletro.youperfect.widgetpool.croprotateview.CropRotateView.CropRegionMode
import com.torletro.youperfect.widgetpool.photoAnimation.AnimationExportType
import com.torletro.youperfect.widgetpool.photoAnimation.AnimationResolutionType
import com.torletro.youperfect.widgetpool.photoAnimation.GifResolutionType

class AnimationSettings(
    var duration: Double
) {
    var exportType = AnimationExportType.MP4
    var resolutionType = AnimationResolutionType.Resolution720P
    /**
     * These sizes start at zero until a caller assigns them.
     */
    var size: IntSize = IntSize(0, 0)
    var imageSize: FloatSize = FloatSize(0f, 0f)
    var point: FloatSize = FloatSize(0f, 0f)
    var gifResolutionType: GifResolutionType = GifResolutionType.Resolution480P
    var frameDelay: Long = 100
    var cropRegionMode: CropRegionMode = CropRegionMode.ORIGINAL
    /**
     * Reading cropSizeRect before it is assigned throws UninitializedPropertyAccessException, so
     * check isCropSet first.
     */
    lateinit var cropSizeRect: RectF
    lateinit var originalSizeRect: RectF

    /**
     * Reports only whether cropSizeRect has been assigned; originalSizeRect is not checked.
     */
    fun isCropSet(): Boolean = this::cropSizeRect.isInitialized
}
