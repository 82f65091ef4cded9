/*
 * Holds four brow landmark points (left, top, right and bottom) as FacePoint values so brow
 * geometry can be kept in a Gson-annotated object and turned back into a native UIFaceBrow. One
 * constructor reads the four points from a UIFaceBrow, toUIFaceBrow writes them back through each
 * point's uiFacePoint, and the copy constructor builds a new FacePoint from each source point.
 */
package app.makeup.config

import com.torletro.youcammakeup.jniproxy.UIFaceBrow
import com.pf.common.gson.Gsonlizable

@Gsonlizable
class FaceBrow {
    private val left: FacePoint
    private val top: FacePoint
    private val right: FacePoint
    private val bottom: FacePoint

    constructor(uiFaceBrow: UIFaceBrow) {
        left = FacePoint(uiFaceBrow.getLeft())
        top = FacePoint(uiFaceBrow.getTop())
        right = FacePoint(uiFaceBrow.getRight())
        bottom = FacePoint(uiFaceBrow.getBottom())
    }

    fun toUIFaceBrow(): UIFaceBrow {
        val uiFaceBrow = UIFaceBrow()
        uiFaceBrow.setLeft(left.uiFacePoint)
        uiFaceBrow.setTop(top.uiFacePoint)
        uiFaceBrow.setRight(right.uiFacePoint)
        uiFaceBrow.setBottom(bottom.uiFacePoint)
        return uiFaceBrow
    }

    constructor(faceBrow: FaceBrow) {
        left = FacePoint(faceBrow.left)
        top = FacePoint(faceBrow.top)
        right = FacePoint(faceBrow.right)
        bottom = FacePoint(faceBrow.bottom)
    }
}
