/*
 * Captures the arguments of a face contour pattern call so they can be held as a Gson-annotated
 * object and replayed later onto UIVenusPipelineSettings. The values constructor stores what it is
 * given. applyTo converts each list to its native vector form and passes them all in one
 * setFaceContourPattern call. The copy constructor rebuilds every list through that list type's
 * own copy constructor.
 */
package app.makeup.config

import com.torletro.youcammakeup.jniproxy.UIVenusPipelineSettings
import com.pf.common.gson.Gsonlizable

@Gsonlizable
class FaceContourPatternConfig {
    private val intensity: Int
    private val faceContourIntensityList: IntVector
    private val shimmerList: IntVector
    private val colorList: ColorVectorConfig
    private val layerTypeList: IntVector
    private val modelCache: FaceModelCacheList
    private val roiStartList: IntPointVectorConfig
    private val is3dTemplateList: BoolVectorConfig

    constructor(
        intensity: Int,
        faceContourIntensityList: IntVector,
        shimmerList: IntVector,
        colorList: ColorVectorConfig,
        layerTypeList: IntVector,
        modelCache: FaceModelCacheList,
        roiStartList: IntPointVectorConfig,
        is3dTemplateList: BoolVectorConfig
    ) {
        // The list objects are kept by reference, so this config shares them with the caller
        // rather than holding its own copies.
        this.intensity = intensity
        this.faceContourIntensityList = faceContourIntensityList
        this.shimmerList = shimmerList
        this.colorList = colorList
        this.layerTypeList = layerTypeList
        this.modelCache = modelCache
        this.roiStartList = roiStartList
        this.is3dTemplateList = is3dTemplateList
    }

    /**
     * Conversion to native vectors happens here, on each call, not at construction; the arguments
     * go in setFaceContourPattern's parameter order, which matches the field order.
     */
    fun applyTo(uiVenusPipelineSettings: UIVenusPipelineSettings) {
        uiVenusPipelineSettings.setFaceContourPattern(
            intensity,
            faceContourIntensityList.toUiIntVector(),
            shimmerList.toUiIntVector(),
            colorList.toUIColorVector(),
            layerTypeList.toUiIntVector(),
            modelCache.toUiFaceModelCacheVector(),
            roiStartList.toUIIntPointVector(),
            is3dTemplateList.toUIBoolVector()
        )
    }

    constructor(faceContourPatternConfig: FaceContourPatternConfig) {
        intensity = faceContourPatternConfig.intensity
        faceContourIntensityList = IntVector(faceContourPatternConfig.faceContourIntensityList)
        shimmerList = IntVector(faceContourPatternConfig.shimmerList)
        colorList = ColorVectorConfig(faceContourPatternConfig.colorList)
        layerTypeList = IntVector(faceContourPatternConfig.layerTypeList)
        modelCache = FaceModelCacheList(faceContourPatternConfig.modelCache)
        roiStartList = IntPointVectorConfig(faceContourPatternConfig.roiStartList)
        is3dTemplateList = BoolVectorConfig(faceContourPatternConfig.is3dTemplateList)
    }
}
