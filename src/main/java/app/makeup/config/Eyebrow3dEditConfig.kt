package app.makeup.config

import com.torletro.youcammakeup.jniproxy.UIEyebrow3dEditPoints
import com.pf.common.gson.Gsonlizable

@Gsonlizable
class Eyebrow3dEditConfig {
    private val outer: FacePoint
    private val topOuter: FacePoint
    private val topMiddle: FacePoint
    private val topInner: FacePoint
    private val inner: FacePoint
    private val bottom: FacePoint

    /**
     * Getters and setters are paired per point: f/l outer, i/o top outer, h/n top middle, g/m top
     * inner, e/k inner, c/j bottom. Keep both sides in step.
     */
    constructor(uiEyebrow3dEditPoints: UIEyebrow3dEditPoints) {
        outer = FacePoint(uiEyebrow3dEditPoints.f())
        topOuter = FacePoint(uiEyebrow3dEditPoints.i())
        topMiddle = FacePoint(uiEyebrow3dEditPoints.h())
        topInner = FacePoint(uiEyebrow3dEditPoints.g())
        inner = FacePoint(uiEyebrow3dEditPoints.e())
        bottom = FacePoint(uiEyebrow3dEditPoints.c())
    }

    fun toUiEyebrow3dEditPoints(): UIEyebrow3dEditPoints {
        val eyebrowEdit3dPoints = UIEyebrow3dEditPoints()
        eyebrowEdit3dPoints.l(outer.uiFacePoint)
        eyebrowEdit3dPoints.o(topOuter.uiFacePoint)
        eyebrowEdit3dPoints.n(topMiddle.uiFacePoint)
        eyebrowEdit3dPoints.m(topInner.uiFacePoint)
        eyebrowEdit3dPoints.k(inner.uiFacePoint)
        eyebrowEdit3dPoints.j(bottom.uiFacePoint)
        return eyebrowEdit3dPoints
    }

    /**
     * Copy constructor. Each of the six points is rebuilt rather than shared.
     */
    constructor(eyebrow3dEditPoints: Eyebrow3dEditConfig) {
        outer = FacePoint(eyebrow3dEditPoints.outer)
        topOuter = FacePoint(eyebrow3dEditPoints.topOuter)
        topMiddle = FacePoint(eyebrow3dEditPoints.topMiddle)
        topInner = FacePoint(eyebrow3dEditPoints.topInner)
        inner = FacePoint(eyebrow3dEditPoints.inner)
        bottom = FacePoint(eyebrow3dEditPoints.bottom)
    }
}
