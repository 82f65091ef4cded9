/*
 * Copies an eye's five points (left, top, right, bottom, center) out of a native UIFaceEye into
 * FacePoint values and rebuilds a UIFaceEye from them through the uiFaceEye getter. The copy
 * constructor makes a new FacePoint for each point, so a copy shares no point object with its
 * source.
 */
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
        left = FacePoint(uiFaceEye.getLeft())
        top = FacePoint(uiFaceEye.getTop())
        right = FacePoint(uiFaceEye.getRight())
        bottom = FacePoint(uiFaceEye.getBottom())
        center = FacePoint(uiFaceEye.getCenter())
    }

    /**
     * Each access allocates a new UIFaceEye; nothing is cached between reads.
     */
    val uiFaceEye: UIFaceEye
        get() {
            val uiFaceEye = UIFaceEye()
            uiFaceEye.setLeft(left.uiFacePoint)
            uiFaceEye.setTop(top.uiFacePoint)
            uiFaceEye.setRight(right.uiFacePoint)
            uiFaceEye.setBottom(bottom.uiFacePoint)
            uiFaceEye.setCenter(center.uiFacePoint)
            return uiFaceEye
        }

    constructor(faceEye: FaceEye) {
        left = FacePoint(faceEye.left)
        top = FacePoint(faceEye.top)
        right = FacePoint(faceEye.right)
        bottom = FacePoint(faceEye.bottom)
        center = FacePoint(faceEye.center)
    }
}
