/*
 * Holds the four anchor points that place a wig model, two eye centers and two face-shape points,
 * in Gson-serializable form. Instances come from a UIWigModelAnchor or from another config, and
 * toWigModelAnchor rebuilds a UIWigModelAnchor from them.
 */
package app.makeup.config

import com.torletro.youcammakeup.jniproxy.UIWigModelAnchor
import com.pf.common.gson.Gsonlizable

@Gsonlizable
class WigModelAnchorConfig {
    private val leftEyeCenter: FacePoint
    private val rightEyeCenter: FacePoint
    private val leftFaceShape: FacePoint
    private val rightFaceShape: FacePoint

    constructor(uiWigModelAnchor: UIWigModelAnchor) {
        leftEyeCenter = FacePoint(uiWigModelAnchor.leftEyeCenter)
        rightEyeCenter = FacePoint(uiWigModelAnchor.rightEyeCenter)
        leftFaceShape = FacePoint(uiWigModelAnchor.leftFaceShape)
        rightFaceShape = FacePoint(uiWigModelAnchor.rightFaceShape)
    }

    /**
     * Wraps each point of the other config in a new FacePoint rather than reusing its objects.
     */
    constructor(wigModelAnchor: WigModelAnchorConfig) {
        leftEyeCenter = FacePoint(wigModelAnchor.leftEyeCenter)
        rightEyeCenter = FacePoint(wigModelAnchor.rightEyeCenter)
        leftFaceShape = FacePoint(wigModelAnchor.leftFaceShape)
        rightFaceShape = FacePoint(wigModelAnchor.rightFaceShape)
    }

    /**
     * Returns a new UIWigModelAnchor on each call, with all four points set from the stored
     * FacePoints.
     */
    fun toWigModelAnchor(): UIWigModelAnchor {
        val anchor = UIWigModelAnchor()
        anchor.leftEyeCenter = leftEyeCenter.uiFacePoint
        anchor.rightEyeCenter = rightEyeCenter.uiFacePoint
        anchor.leftFaceShape = leftFaceShape.uiFacePoint
        anchor.rightFaceShape = rightFaceShape.uiFacePoint
        return anchor
    }
}
