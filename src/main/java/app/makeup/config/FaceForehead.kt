package app.makeup.config

import com.torletro.youcammakeup.jniproxy.UIFaceForehead
import com.pf.common.gson.Gsonlizable

@Gsonlizable
class FaceForehead {
    private val middle: FacePoint
    private val left: FacePoint
    private val right: FacePoint

    /**
     * Each call returns a new UIFaceForehead filled from fresh point copies, so changing it leaves
     * this forehead untouched.
     */
    fun toUiFaceForehead(): UIFaceForehead {
        val uiFaceForehead = UIFaceForehead()
        uiFaceForehead.g(middle.uiFacePoint)
        uiFaceForehead.f(left.uiFacePoint)
        uiFaceForehead.h(right.uiFacePoint)
        return uiFaceForehead
    }

    constructor(uiFaceForeHead: UIFaceForehead) {
        middle = FacePoint(uiFaceForeHead.d())
        left = FacePoint(uiFaceForeHead.c())
        right = FacePoint(uiFaceForeHead.e())
    }

    /**
     * Copies each of the three points rather than sharing them.
     */
    constructor(faceForeHead: FaceForehead) {
        middle = FacePoint(faceForeHead.middle)
        left = FacePoint(faceForeHead.left)
        right = FacePoint(faceForeHead.right)
    }
}
