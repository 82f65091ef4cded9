/*
 * Stores a forehead's middle, left and right points taken from a native UIFaceForehead and
 * converts them back with toUiFaceForehead, which builds a new object on every call.
 */
package app.makeup.config

import com.torletro.youcammakeup.jniproxy.UIFaceForehead
import com.pf.common.gson.Gsonlizable

@Gsonlizable
class FaceForehead {
    private val middle: FacePoint
    private val left: FacePoint
    private val right: FacePoint

    fun toUiFaceForehead(): UIFaceForehead {
        val uiFaceForehead = UIFaceForehead()
        uiFaceForehead.setMiddle(middle.uiFacePoint)
        uiFaceForehead.setLeft(left.uiFacePoint)
        uiFaceForehead.setRight(right.uiFacePoint)
        return uiFaceForehead
    }

    constructor(uiFaceForeHead: UIFaceForehead) {
        middle = FacePoint(uiFaceForeHead.getMiddle())
        left = FacePoint(uiFaceForeHead.getLeft())
        right = FacePoint(uiFaceForeHead.getRight())
    }

    /**
     * Each point is copied into a new FacePoint rather than shared with the source.
     */
    constructor(faceForeHead: FaceForehead) {
        middle = FacePoint(faceForeHead.middle)
        left = FacePoint(faceForeHead.left)
        right = FacePoint(faceForeHead.right)
    }
}
