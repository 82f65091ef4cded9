/*
 * Holds a nose's left, top, right, bottom and bridge points copied from a native UIFaceNose and
 * rebuilds a UIFaceNose from them; the copy constructor duplicates all five.
 */
package app.makeup.config

import com.torletro.youcammakeup.jniproxy.UIFaceNose
import com.pf.common.gson.Gsonlizable

@Gsonlizable
class FaceNose {
    private val left: FacePoint
    private val top: FacePoint
    private val right: FacePoint
    private val bottom: FacePoint
    /**
     * Stored as bridgeTop but read with getBridge and written with setBridge, so both conversions
     * must keep this pairing.
     */
    private val bridgeTop: FacePoint

    constructor(uiFaceNose: UIFaceNose) {
        left = FacePoint(uiFaceNose.getLeft())
        top = FacePoint(uiFaceNose.getTop())
        right = FacePoint(uiFaceNose.getRight())
        bottom = FacePoint(uiFaceNose.getBottom())
        bridgeTop = FacePoint(uiFaceNose.getBridge())
    }

    /**
     * Returns a newly built UIFaceNose on every read.
     */
    val uiFaceNose: UIFaceNose
        get() {
            val uiFaceNose = UIFaceNose()
            uiFaceNose.setLeft(left.uiFacePoint)
            uiFaceNose.setTop(top.uiFacePoint)
            uiFaceNose.setRight(right.uiFacePoint)
            uiFaceNose.setBottom(bottom.uiFacePoint)
            uiFaceNose.setBridge(bridgeTop.uiFacePoint)
            return uiFaceNose
        }

    constructor(faceNose: FaceNose) {
        left = FacePoint(faceNose.left)
        top = FacePoint(faceNose.top)
        right = FacePoint(faceNose.right)
        bottom = FacePoint(faceNose.bottom)
        bridgeTop = FacePoint(faceNose.bridgeTop)
    }
}
