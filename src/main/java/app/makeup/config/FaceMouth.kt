/*
 * Mirrors a native UIFaceMouth as sixteen FacePoint fields: two corners, two points on each lip
 * and ten interp points. The UIFaceMouth constructor copies each point out, the uiFaceMouth getter
 * writes each back through the matching setter, and the copy constructor duplicates every point.
 * All three paths list the same sixteen fields, so adding a landmark means changing the field list
 * and each of them.
 */
package app.makeup.config

import com.torletro.youcammakeup.jniproxy.UIFaceMouth
import com.pf.common.gson.Gsonlizable

@Gsonlizable
class FaceMouth {
    /**
     * leftCorner and rightCorner, topLip1 and topLip2, and bottomLip1 and bottomLip2 map
     * one-to-one to the native getters and setters of the same names.
     */
    private val leftCorner: FacePoint
    private val topLip1: FacePoint
    private val topLip2: FacePoint
    private val rightCorner: FacePoint
    private val bottomLip1: FacePoint
    private val bottomLip2: FacePoint
    /**
     * The ten interp points are stored and copied exactly like the others; nothing here computes
     * them, and they come only from the native object or from another FaceMouth.
     */
    private val interpTopLeft: FacePoint
    private val interpTopRight: FacePoint
    private val interpBottomLeft: FacePoint
    private val interpBottomRight: FacePoint
    private val interpInnerLeft: FacePoint
    private val interpInnerRight: FacePoint
    private val interpUpperLeft: FacePoint
    private val interpUpperRight: FacePoint
    private val interpLowerLeft: FacePoint
    private val interpLowerRight: FacePoint

    /**
     * Every field is a val, so each one must be set here; a point left out would fail to compile.
     */
    constructor(uiFaceMouth: UIFaceMouth) {
        leftCorner = FacePoint(uiFaceMouth.getLeftCorner())
        topLip1 = FacePoint(uiFaceMouth.getTopLip1())
        topLip2 = FacePoint(uiFaceMouth.getTopLip2())
        rightCorner = FacePoint(uiFaceMouth.getRightCorner())
        bottomLip1 = FacePoint(uiFaceMouth.getBottomLip1())
        bottomLip2 = FacePoint(uiFaceMouth.getBottomLip2())
        interpTopLeft = FacePoint(uiFaceMouth.getInterpTopLeft())
        interpTopRight = FacePoint(uiFaceMouth.getInterpTopRight())
        interpBottomLeft = FacePoint(uiFaceMouth.getInterpBottomLeft())
        interpBottomRight = FacePoint(uiFaceMouth.getInterpBottomRight())
        interpInnerLeft = FacePoint(uiFaceMouth.getInterpInnerLeft())
        interpInnerRight = FacePoint(uiFaceMouth.getInterpInnerRight())
        interpUpperLeft = FacePoint(uiFaceMouth.getInterpUpperLeft())
        interpUpperRight = FacePoint(uiFaceMouth.getInterpUpperRight())
        interpLowerLeft = FacePoint(uiFaceMouth.getInterpLowerLeft())
        interpLowerRight = FacePoint(uiFaceMouth.getInterpLowerRight())
    }

    /**
     * Builds a new UIFaceMouth from this instance's points on each access, so callers get a
     * separate object and changing it leaves this FaceMouth unchanged.
     */
    val uiFaceMouth: UIFaceMouth
        get() {
            val uiFaceMouth = UIFaceMouth()
            uiFaceMouth.setLeftCorner(leftCorner.uiFacePoint)
            uiFaceMouth.setTopLip1(topLip1.uiFacePoint)
            uiFaceMouth.setTopLip2(topLip2.uiFacePoint)
            uiFaceMouth.setRightCorner(rightCorner.uiFacePoint)
            uiFaceMouth.setBottomLip1(bottomLip1.uiFacePoint)
            uiFaceMouth.setBottomLip2(bottomLip2.uiFacePoint)
            uiFaceMouth.setInterpTopLeft(interpTopLeft.uiFacePoint)
            uiFaceMouth.setInterpTopRight(interpTopRight.uiFacePoint)
            uiFaceMouth.setInterpBottomLeft(interpBottomLeft.uiFacePoint)
            uiFaceMouth.setInterpBottomRight(interpBottomRight.uiFacePoint)
            uiFaceMouth.setInterpInnerLeft(interpInnerLeft.uiFacePoint)
            uiFaceMouth.setInterpInnerRight(interpInnerRight.uiFacePoint)
            uiFaceMouth.setInterpUpperLeft(interpUpperLeft.uiFacePoint)
            uiFaceMouth.setInterpUpperRight(interpUpperRight.uiFacePoint)
            uiFaceMouth.setInterpLowerLeft(interpLowerLeft.uiFacePoint)
            uiFaceMouth.setInterpLowerRight(interpLowerRight.uiFacePoint)
            return uiFaceMouth
        }

    /**
     * Each point becomes a new FacePoint through FacePoint's copy constructor, so the copy holds
     * its own point objects rather than references to the source's.
     */
    constructor(faceMouth: FaceMouth) {
        leftCorner = FacePoint(faceMouth.leftCorner)
        topLip1 = FacePoint(faceMouth.topLip1)
        topLip2 = FacePoint(faceMouth.topLip2)
        rightCorner = FacePoint(faceMouth.rightCorner)
        bottomLip1 = FacePoint(faceMouth.bottomLip1)
        bottomLip2 = FacePoint(faceMouth.bottomLip2)
        interpTopLeft = FacePoint(faceMouth.interpTopLeft)
        interpTopRight = FacePoint(faceMouth.interpTopRight)
        interpBottomLeft = FacePoint(faceMouth.interpBottomLeft)
        interpBottomRight = FacePoint(faceMouth.interpBottomRight)
        interpInnerLeft = FacePoint(faceMouth.interpInnerLeft)
        interpInnerRight = FacePoint(faceMouth.interpInnerRight)
        interpUpperLeft = FacePoint(faceMouth.interpUpperLeft)
        interpUpperRight = FacePoint(faceMouth.interpUpperRight)
        interpLowerLeft = FacePoint(faceMouth.interpLowerLeft)
        interpLowerRight = FacePoint(faceMouth.interpLowerRight)
    }
}
