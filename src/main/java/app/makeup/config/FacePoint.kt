package app.makeup.config

import com.torletro.youcammakeup.jniproxy.UIFacePoint
import com.pf.common.gson.Gsonlizable

@Gsonlizable
class FacePoint {
    private val x: Float
    private val y: Float

    constructor(uiFacePoint: UIFacePoint) {
        x = uiFacePoint.c()
        y = uiFacePoint.d()
    }

    /**
     * Builds a new UIFacePoint on each read; the Float coordinates are copied by value, so this
     * point stays unchanged.
     */
    val uiFacePoint: UIFacePoint
        get() {
            val uiFacePoint = UIFacePoint()
            uiFacePoint.e(x)
            uiFacePoint.f(y)
            return uiFacePoint
        }

    constructor(facePoint: FacePoint) {
        x = facePoint.x
        y = facePoint.y
    }
}
