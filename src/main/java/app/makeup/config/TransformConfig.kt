/*
 * Keeps scale, rotation and the horizontal and vertical shifts as plain floats, copied from a
 * UITransform or from another TransformConfig.
 */
package app.makeup.config

import com.torletro.youcammakeup.jniproxy.UITransform
import com.pf.common.gson.Gsonlizable

@Gsonlizable
class TransformConfig {
    private val scale: Float
    private val rotation: Float
    private val shiftX: Float
    private val shiftY: Float
    /**
     * The getter builds a new UITransform on every read. Changing the returned object never alters
     * this config, and two reads give distinct objects.
     */
    val uiTransform: UITransform
        get() {
            val uiTransform = UITransform()
            uiTransform.scale = scale
            uiTransform.rotation = rotation
            uiTransform.shiftX = shiftX
            uiTransform.shiftY = shiftY
            return uiTransform
        }

    constructor(uiTransform: UITransform) {
        scale = uiTransform.scale
        rotation = uiTransform.rotation
        shiftX = uiTransform.shiftX
        shiftY = uiTransform.shiftY
    }

    constructor(transform: TransformConfig) {
        scale = transform.scale
        rotation = transform.rotation
        shiftX = transform.shiftX
        shiftY = transform.shiftY
    }
}
