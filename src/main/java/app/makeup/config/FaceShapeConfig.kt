/*
 * Keeps the two points of a UIFaceShape as FacePoint fields so they can be serialized and rebuilt
 * into a new UIFaceShape. The second constructor copies another config by passing each point
 * through FacePoint's copy constructor.
 */
package app.makeup.config

import com.torletro.youcammakeup.jniproxy.UIFaceShape
import com.pf.common.gson.Gsonlizable

@Gsonlizable
class FaceShapeConfig {
    private val shape1: FacePoint
    private val shape2: FacePoint

    constructor(uiFaceShape: UIFaceShape) {
        shape1 = FacePoint(uiFaceShape.getShape1())
        shape2 = FacePoint(uiFaceShape.getShape2())
    }

    /**
     * Writes shape1 and shape2 back, mirroring what the constructor reads.
     */
    fun toUiFaceShape(): UIFaceShape {
        val faceShape = UIFaceShape()
        faceShape.setShape1(shape1.uiFacePoint)
        faceShape.setShape2(shape2.uiFacePoint)
        return faceShape
    }

    constructor(faceShape: FaceShapeConfig) {
        shape1 = FacePoint(faceShape.shape1)
        shape2 = FacePoint(faceShape.shape2)
    }
}
