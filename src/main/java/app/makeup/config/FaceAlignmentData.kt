/*
 * Mirrors a UIFaceAlignmentData as twelve wrapped facial regions: brows, eyes, ears, face shapes,
 * nose, mouth, chin and forehead, with left and right halves where the face has two. One
 * constructor wraps a UI object and another copies an existing instance. toUiFaceAlignmentData
 * rebuilds a new UI object from the wrappers. A region added here must be set in both constructors
 * and in the converter.
 */
package app.makeup.config

import com.torletro.youcammakeup.jniproxy.UIFaceAlignmentData
import com.pf.common.gson.Gsonlizable

@Gsonlizable
class FaceAlignmentData {
    /**
     * Builds a new UIFaceAlignmentData on each call. Brows, shapes, chin and forehead go through
     * to...() methods, while eyes, ears, nose and mouth are read through uiFace* properties of
     * their wrappers. Each left value goes to a left slot and each right value to a right slot.
     */
    fun toUiFaceAlignmentData(): UIFaceAlignmentData {
        val faceData = UIFaceAlignmentData()
        faceData.leftBrow = leftBrow.toUIFaceBrow()
        faceData.rightBrow = rightBrow.toUIFaceBrow()
        faceData.leftEye = leftEye.uiFaceEye
        faceData.rightEye = rightEye.uiFaceEye
        faceData.leftEar = leftEar.uiFaceEar
        faceData.rightEar = rightEar.uiFaceEar
        faceData.leftShape = leftShape.toUiFaceShape()
        faceData.rightShape = rightShape.toUiFaceShape()
        faceData.nose = nose.uiFaceNose
        faceData.mouth = mouth.uiFaceMouth
        faceData.chin = chin.toUIFaceChin()
        faceData.forehead = forehead.toUiFaceForehead()
        return faceData
    }

    private val leftBrow: FaceBrow
    private val rightBrow: FaceBrow
    private val leftEye: FaceEye
    private val rightEye: FaceEye
    private val leftEar: FaceEar
    private val rightEar: FaceEar
    private val leftShape: FaceShapeConfig
    private val rightShape: FaceShapeConfig
    private val nose: FaceNose
    private val mouth: FaceMouth
    private val chin: FaceChin
    private val forehead: FaceForehead

    /**
     * Every field must be assigned in this body. The class has no primary constructor and all
     * fields are non-null vals, so leaving one out fails to compile.
     */
    constructor(uiFaceAlignmentData: UIFaceAlignmentData) {
        leftBrow = FaceBrow(uiFaceAlignmentData.leftBrow)
        rightBrow = FaceBrow(uiFaceAlignmentData.rightBrow)
        leftEye = FaceEye(uiFaceAlignmentData.leftEye)
        rightEye = FaceEye(uiFaceAlignmentData.rightEye)
        leftEar = FaceEar(uiFaceAlignmentData.leftEar)
        rightEar = FaceEar(uiFaceAlignmentData.rightEar)
        leftShape = FaceShapeConfig(uiFaceAlignmentData.leftShape)
        rightShape = FaceShapeConfig(uiFaceAlignmentData.rightShape)
        nose = FaceNose(uiFaceAlignmentData.nose)
        mouth = FaceMouth(uiFaceAlignmentData.mouth)
        chin = FaceChin(uiFaceAlignmentData.chin)
        forehead = FaceForehead(uiFaceAlignmentData.forehead)
    }

    constructor(faceAlignmentData: FaceAlignmentData) {
        leftBrow = FaceBrow(faceAlignmentData.leftBrow)
        rightBrow = FaceBrow(faceAlignmentData.rightBrow)
        leftEye = FaceEye(faceAlignmentData.leftEye)
        rightEye = FaceEye(faceAlignmentData.rightEye)
        leftEar = FaceEar(faceAlignmentData.leftEar)
        rightEar = FaceEar(faceAlignmentData.rightEar)
        leftShape = FaceShapeConfig(faceAlignmentData.leftShape)
        rightShape = FaceShapeConfig(faceAlignmentData.rightShape)
        nose = FaceNose(faceAlignmentData.nose)
        mouth = FaceMouth(faceAlignmentData.mouth)
        chin = FaceChin(faceAlignmentData.chin)
        forehead = FaceForehead(faceAlignmentData.forehead)
    }
}
