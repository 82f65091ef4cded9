/*
 * Keeps the six eyebrow edit points of a UIEyebrow3dEditPoints as FacePoint fields so they can be
 * serialized and later rebuilt. One constructor reads from the native object and the other copies
 * another config. toUiEyebrow3dEditPoints builds a new native object from the fields.
 */
package app.makeup.config

import com.torletro.youcammakeup.jniproxy.UIEyebrow3dEditPoints
import com.pf.common.gson.Gsonlizable

@Gsonlizable
class Eyebrow3dEditConfig {
    /**
     * All six points are non-null and both constructors set them. The order outer, topOuter,
     * topMiddle, topInner, inner, bottom matches the getter and setter pairs used in the
     * constructors and in toUiEyebrow3dEditPoints.
     */
    private val outer: FacePoint
    private val topOuter: FacePoint
    private val topMiddle: FacePoint
    private val topInner: FacePoint
    private val inner: FacePoint
    private val bottom: FacePoint

    constructor(uiEyebrow3dEditPoints: UIEyebrow3dEditPoints) {
        outer = FacePoint(uiEyebrow3dEditPoints.getOuter())
        topOuter = FacePoint(uiEyebrow3dEditPoints.getTopOuter())
        topMiddle = FacePoint(uiEyebrow3dEditPoints.getTopMiddle())
        topInner = FacePoint(uiEyebrow3dEditPoints.getTopInner())
        inner = FacePoint(uiEyebrow3dEditPoints.getInner())
        bottom = FacePoint(uiEyebrow3dEditPoints.getBottom())
    }

    /**
     * Creates a new native object on every call rather than reusing one.
     */
    fun toUiEyebrow3dEditPoints(): UIEyebrow3dEditPoints {
        val eyebrowEdit3dPoints = UIEyebrow3dEditPoints()
        eyebrowEdit3dPoints.setOuter(outer.uiFacePoint)
        eyebrowEdit3dPoints.setTopOuter(topOuter.uiFacePoint)
        eyebrowEdit3dPoints.setTopMiddle(topMiddle.uiFacePoint)
        eyebrowEdit3dPoints.setTopInner(topInner.uiFacePoint)
        eyebrowEdit3dPoints.setInner(inner.uiFacePoint)
        eyebrowEdit3dPoints.setBottom(bottom.uiFacePoint)
        return eyebrowEdit3dPoints
    }

    constructor(eyebrow3dEditPoints: Eyebrow3dEditConfig) {
        outer = FacePoint(eyebrow3dEditPoints.outer)
        topOuter = FacePoint(eyebrow3dEditPoints.topOuter)
        topMiddle = FacePoint(eyebrow3dEditPoints.topMiddle)
        topInner = FacePoint(eyebrow3dEditPoints.topInner)
        inner = FacePoint(eyebrow3dEditPoints.inner)
        bottom = FacePoint(eyebrow3dEditPoints.bottom)
    }
}
