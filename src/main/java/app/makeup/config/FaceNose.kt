package app.makeup.config

import com.torletro.youcammakeup.jniproxy.UIFaceNose
import com.pf.common.gson.Gsonlizable

@Gsonlizable
class FaceNose {
    private val left: FacePoint
    private val top: FacePoint
    private val right: FacePoint
    private val bottom: FacePoint
    private val bridgeTop: FacePoint

    constructor(uiFaceNose: UIFaceNose) {
        left = FacePoint(uiFaceNose.e())
        top = FacePoint(uiFaceNose.g())
        right = FacePoint(uiFaceNose.f())
        bottom = FacePoint(uiFaceNose.b())
        bridgeTop = FacePoint(uiFaceNose.c())
    }

    /**
     * A new UIFaceNose with fresh points is built on every read, so callers needing it repeatedly
     * can keep the result.
     */
    val uiFaceNose: UIFaceNose
        get() {
            val uiFaceNose = UIFaceNose()
            uiFaceNose.j(left.uiFacePoint)
            uiFaceNose.l(top.uiFacePoint)
            uiFaceNose.k(right.uiFacePoint)
            uiFaceNose.h(bottom.uiFacePoint)
            uiFaceNose.i(bridgeTop.uiFacePoint)
            return uiFaceNose
        }

    /**
     * Duplicates all five points, bridgeTop included, so the copy shares nothing with faceNose.
     */
    constructor(faceNose: FaceNose) {
        left = FacePoint(faceNose.left)
        top = FacePoint(faceNose.top)
        right = FacePoint(faceNose.right)
        bottom = FacePoint(faceNose.bottom)
        bridgeTop = FacePoint(faceNose.bridgeTop)
    }
}
