/*
 * Holds an ear's top and bottom points copied out of a native UIFaceEar and turns them back into
 * one; a copy constructor duplicates both points.
 */
package app.makeup.config

import com.torletro.youcammakeup.jniproxy.UIFaceEar
import com.pf.common.gson.Gsonlizable

@Gsonlizable
class FaceEar {
    private val top: FacePoint
    private val bottom: FacePoint

    constructor(uiFaceEar: UIFaceEar) {
        top = FacePoint(uiFaceEar.getTop())
        bottom = FacePoint(uiFaceEar.getBottom())
    }

    /**
     * Builds a new object on each read, so edits to the result never reach this instance.
     */
    val uiFaceEar: UIFaceEar
        get() {
            val uiFaceEar = UIFaceEar()
            uiFaceEar.setTop(top.uiFacePoint)
            uiFaceEar.setBottom(bottom.uiFacePoint)
            return uiFaceEar
        }

    constructor(faceEar: FaceEar) {
        top = FacePoint(faceEar.top)
        bottom = FacePoint(faceEar.bottom)
    }
}
