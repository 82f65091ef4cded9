/*
 * Wraps the four eye-bound points left, top, right and bottom as FacePoint objects and converts
 * them to and from UIModelEyeRect. toUiModelEyeRect builds a new UI rectangle per call, so each
 * apply call in the eye configs receives its own instance.
 */
package app.makeup.config

import com.torletro.youcammakeup.jniproxy.UIModelEyeRect
import com.pf.common.gson.Gsonlizable

@Gsonlizable
class ModelEyeRect {
    private val left: FacePoint
    private val top: FacePoint
    private val right: FacePoint
    private val bottom: FacePoint
    fun toUiModelEyeRect(): UIModelEyeRect {
        val modelEyeRect = UIModelEyeRect()
        modelEyeRect.left = left.uiFacePoint
        modelEyeRect.top = top.uiFacePoint
        modelEyeRect.right = right.uiFacePoint
        modelEyeRect.bottom = bottom.uiFacePoint
        return modelEyeRect
    }

    constructor(uiModelEyeRect: UIModelEyeRect) {
        left = FacePoint(uiModelEyeRect.left)
        top = FacePoint(uiModelEyeRect.top)
        right = FacePoint(uiModelEyeRect.right)
        bottom = FacePoint(uiModelEyeRect.bottom)
    }

    /**
     * New FacePoint wrappers are made for each point, so the copy shares no wrapper object with
     * the source.
     */
    constructor(modelEyeRect: ModelEyeRect) {
        left = FacePoint(modelEyeRect.left)
        top = FacePoint(modelEyeRect.top)
        right = FacePoint(modelEyeRect.right)
        bottom = FacePoint(modelEyeRect.bottom)
    }
}
