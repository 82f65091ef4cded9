/*
 * Stores the four lists passed to UIVenusPipelineSettings.setFaceWidgetConfig: modelCache,
 * roiStartList, colorList and is3dTemplateList. applyToSettings converts each list to its native
 * vector on every call, and the copy constructor passes each list through its own copy
 * constructor.
 */
package app.makeup.config

import com.torletro.youcammakeup.jniproxy.UIVenusPipelineSettings
import com.pf.common.gson.Gsonlizable

@Gsonlizable
class FaceWidgetConfig(
    private val modelCache: FaceModelCacheList,
    private val roiStartList: IntPointVectorConfig,
    private val colorList: FaceTattooColorList,
    private val is3dTemplateList: BoolVectorConfig
) {
    constructor(faceWidgetConfig: FaceWidgetConfig) : this(
        FaceModelCacheList(faceWidgetConfig.modelCache),
        IntPointVectorConfig(faceWidgetConfig.roiStartList),
        FaceTattooColorList(faceWidgetConfig.colorList),
        BoolVectorConfig(faceWidgetConfig.is3dTemplateList)
    )

    fun applyToSettings(uiVenusPipelineSettings: UIVenusPipelineSettings) {
        uiVenusPipelineSettings.setFaceWidgetConfig(modelCache.toUiFaceModelCacheVector(), roiStartList.toUIIntPointVector(), colorList.toUiFaceTattooColorVector(), is3dTemplateList.toUIBoolVector())
    }
}
