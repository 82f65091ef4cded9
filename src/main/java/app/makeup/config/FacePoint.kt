/*
 * Holds one x/y float pair copied from a native UIFacePoint and builds a new UIFacePoint from it
 * on each uiFacePoint read; the landmark classes convert each of their points here.
 */
package app.makeup.config

import com.torletro.youcammakeup.jniproxy.UIFacePoint
import com.pf.common.gson.Gsonlizable

@Gsonlizable
class FacePoint {
    private val x: Float
    private val y: Float

    constructor(uiFacePoint: UIFacePoint) {
        x = uiFacePoint.getX()
        y = uiFacePoint.getY()
    }

    val uiFacePoint: UIFacePoint
        get() {
            val uiFacePoint = UIFacePoint()
            uiFacePoint.setX(x)
            uiFacePoint.setY(y)
            return uiFacePoint
        }

    constructor(facePoint: FacePoint) {
        x = facePoint.x
        y = facePoint.y
    }
}
