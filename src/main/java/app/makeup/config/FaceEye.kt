package app.makeup.config

import com.torletro.youcammakeup.jniproxy.UIFaceEye
import com.pf.common.gson.Gsonlizable

@Gsonlizable
class FaceEye {
    private val left: FacePoint
    private val top: FacePoint
    private val right: FacePoint
    private val bottom: FacePoint
    private val center: FacePoint

    constructor(uiFaceEye: UIFaceEye) {
        left = FacePoint(uiFaceEye.e())
        top = FacePoint(uiFaceEye.g())
        right = FacePoint(uiFaceEye.f())
        bottom = FacePoint(uiFaceEye.b())
        center = FacePoint(uiFaceEye.d())
    }

    /**
     * Builds a new UIFaceEye with fresh points on each read, so edits to the result never reach
     * this object.
     */
    val uiFaceEye: UIFaceEye
        get() {
            val uiFaceEye = UIFaceEye()
            uiFaceEye.j(left.uiFacePoint)
            uiFaceEye.l(top.uiFacePoint)
            uiFaceEye.k(right.uiFacePoint)
            uiFaceEye.h(bottom.uiFacePoint)
            uiFaceEye.i(center.uiFacePoint)
            return uiFaceEye
        }

    /**
     * Deep copy: all five points are duplicated, not shared with faceEye.
     */
    constructor(faceEye: FaceEye) {
        left = FacePoint(faceEye.left)
        top = FacePoint(faceEye.top)
        right = FacePoint(faceEye.right)
        bottom = FacePoint(faceEye.bottom)
        center = FacePoint(faceEye.center)
    }
}
