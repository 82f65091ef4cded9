/*
 * Stores one face's detection data in Gson-serializable form and hands it back to the native
 * pipeline settings. It is filled either from the UI-side native types or from another
 * FaceDataConfig. applyTo converts each part back and passes them all to setFaceData in one call.
 */
package app.makeup.config

import com.torletro.youcammakeup.jniproxy.UIEyebrow3dEditPoints
import com.torletro.youcammakeup.jniproxy.UIFaceAlignmentData
import com.torletro.youcammakeup.jniproxy.UIFaceRect
import com.torletro.youcammakeup.jniproxy.UIVenusPipelineSettings
import com.pf.common.gson.Gsonlizable

@Gsonlizable
class FaceDataConfig {
    private val faceRect: FaceRect
    private val faceAlignmentData: FaceAlignmentData
    /**
     * Both eyebrow edits are optional. A null here stays null through the copy constructor and
     * reaches setFaceData as null.
     */
    private val leftEdit: Eyebrow3dEditConfig?
    private val rightEdit: Eyebrow3dEditConfig?

    constructor(
        uiFaceRect: UIFaceRect,
        uiFaceAlignmentData: UIFaceAlignmentData,
        uiLeftEdit: UIEyebrow3dEditPoints?,
        uiRightEdit: UIEyebrow3dEditPoints?
    ) {
        faceRect = FaceRect(uiFaceRect)
        faceAlignmentData = FaceAlignmentData(uiFaceAlignmentData)
        leftEdit = uiLeftEdit?.let { Eyebrow3dEditConfig(it) }
        rightEdit = uiRightEdit?.let { Eyebrow3dEditConfig(it) }
    }

    /**
     * Builds new FaceRect, FaceAlignmentData and eyebrow objects from the other config's members
     * instead of sharing its references.
     */
    constructor(faceDataConfig: FaceDataConfig) {
        faceRect = FaceRect(faceDataConfig.faceRect)
        faceAlignmentData = FaceAlignmentData(faceDataConfig.faceAlignmentData)
        leftEdit = faceDataConfig.leftEdit?.let { Eyebrow3dEditConfig(it) }
        rightEdit = faceDataConfig.rightEdit?.let { Eyebrow3dEditConfig(it) }
    }

    /**
     * Returns the stored instance rather than building a new one.
     */
    fun getFaceRect(): FaceRect = faceRect

    fun applyTo(uiVenusPipelineSettings: UIVenusPipelineSettings) {
        val uiFaceRect = faceRect.uiFaceRect
        val uiFaceAlignmentData = faceAlignmentData.toUiFaceAlignmentData()
        val uiLeftEdit = leftEdit?.toUiEyebrow3dEditPoints()
        val uiRightEdit = rightEdit?.toUiEyebrow3dEditPoints()
        uiVenusPipelineSettings.setFaceData(uiFaceRect, uiFaceAlignmentData, uiLeftEdit, uiRightEdit)
    }
}
