/*
 * Stores the three brow points head, top and tail as FacePoint wrappers, built either from a
 * UIModelBrowEngineRect or from another instance. toUiModelBrowEngineRect writes the same points
 * into a new UI object, taking each from the wrapper's uiFacePoint property.
 */
package app.makeup.config

import com.torletro.youcammakeup.jniproxy.UIModelBrowEngineRect
import com.pf.common.gson.Gsonlizable

@Gsonlizable
class ModelBrowEngineRect {

    private val head: FacePoint
    private val top: FacePoint
    private val tail: FacePoint
    fun toUiModelBrowEngineRect(): UIModelBrowEngineRect {
        val modelBrowEngineRect = UIModelBrowEngineRect()
        modelBrowEngineRect.head = head.uiFacePoint
        modelBrowEngineRect.top = top.uiFacePoint
        modelBrowEngineRect.tail = tail.uiFacePoint
        return modelBrowEngineRect
    }

    constructor(uiModelBrowEngineRect: UIModelBrowEngineRect) {
        head = FacePoint(uiModelBrowEngineRect.head)
        top = FacePoint(uiModelBrowEngineRect.top)
        tail = FacePoint(uiModelBrowEngineRect.tail)
    }

    /**
     * Copies each point through FacePoint's constructor rather than sharing the source's wrapper
     * objects.
     */
    constructor(modelBrowEngineRect: ModelBrowEngineRect) {
        head = FacePoint(modelBrowEngineRect.head)
        top = FacePoint(modelBrowEngineRect.top)
        tail = FacePoint(modelBrowEngineRect.tail)
    }
}
