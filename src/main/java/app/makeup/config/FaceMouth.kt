package app.makeup.config

import com.torletro.youcammakeup.jniproxy.UIFaceMouth
import com.pf.common.gson.Gsonlizable

/**
 * Sixteen mouth landmarks. A new field must be set in both constructors and in the uiFaceMouth
 * getter; only the constructors are compiler-checked.
 */
@Gsonlizable
class FaceMouth {
    private val leftCorner: FacePoint
    private val topLip1: FacePoint
    private val topLip2: FacePoint
    private val rightCorner: FacePoint
    private val bottomLip1: FacePoint
    private val bottomLip2: FacePoint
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
     * Each field reads from its own accessor. Keep this pairing matched with the setter used for
     * the same field in uiFaceMouth, or points swap places on a round trip.
     */
    constructor(uiFaceMouth: UIFaceMouth) {
        leftCorner = FacePoint(uiFaceMouth.o())
        topLip1 = FacePoint(uiFaceMouth.q())
        topLip2 = FacePoint(uiFaceMouth.r())
        rightCorner = FacePoint(uiFaceMouth.p())
        bottomLip1 = FacePoint(uiFaceMouth.b())
        bottomLip2 = FacePoint(uiFaceMouth.c())
        interpTopLeft = FacePoint(uiFaceMouth.k())
        interpTopRight = FacePoint(uiFaceMouth.l())
        interpBottomLeft = FacePoint(uiFaceMouth.e())
        interpBottomRight = FacePoint(uiFaceMouth.f())
        interpInnerLeft = FacePoint(uiFaceMouth.g())
        interpInnerRight = FacePoint(uiFaceMouth.h())
        interpUpperLeft = FacePoint(uiFaceMouth.m())
        interpUpperRight = FacePoint(uiFaceMouth.n())
        interpLowerLeft = FacePoint(uiFaceMouth.i())
        interpLowerRight = FacePoint(uiFaceMouth.j())
    }

    /**
     * Computed on every read: one new UIFaceMouth plus one new UIFacePoint per field, 17 objects
     * in all. Edits to the result do not flow back here.
     */
    val uiFaceMouth: UIFaceMouth
        get() {
            val uiFaceMouth = UIFaceMouth()
            uiFaceMouth.E(leftCorner.uiFacePoint)
            uiFaceMouth.G(topLip1.uiFacePoint)
            uiFaceMouth.H(topLip2.uiFacePoint)
            uiFaceMouth.F(rightCorner.uiFacePoint)
            uiFaceMouth.s(bottomLip1.uiFacePoint)
            uiFaceMouth.t(bottomLip2.uiFacePoint)
            uiFaceMouth.A(interpTopLeft.uiFacePoint)
            uiFaceMouth.B(interpTopRight.uiFacePoint)
            uiFaceMouth.u(interpBottomLeft.uiFacePoint)
            uiFaceMouth.v(interpBottomRight.uiFacePoint)
            uiFaceMouth.w(interpInnerLeft.uiFacePoint)
            uiFaceMouth.x(interpInnerRight.uiFacePoint)
            uiFaceMouth.C(interpUpperLeft.uiFacePoint)
            uiFaceMouth.D(interpUpperRight.uiFacePoint)
            uiFaceMouth.y(interpLowerLeft.uiFacePoint)
            uiFaceMouth.z(interpLowerRight.uiFacePoint)
            return uiFaceMouth
        }

    /**
     * Deep copy: all sixteen points are new FacePoints, so the copy and faceMouth share no point.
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
