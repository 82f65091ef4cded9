/*
 * Bundles the face-art inputs (model cache, ROI start points, tattoo colors and per-template 3D
 * flags) and forwards them to setFaceArt after turning each into its UI vector type. The copy
 * constructor rebuilds each of the four members through its own copy constructor.
 */
package app.makeup.config

import com.torletro.youcammakeup.jniproxy.UIVenusPipelineSettings
import com.pf.common.gson.Gsonlizable

@Gsonlizable
class FaceArtConfig(
    private val modelCache: FaceModelCacheList,
    private val roiStartList: IntPointVectorConfig,
    private val colorList: FaceTattooColorList,
    private val is3dTemplateList: BoolVectorConfig
) {
    fun apply(uiVenusPipelineSettings: UIVenusPipelineSettings) {
        uiVenusPipelineSettings.setFaceArt(
            modelCache.toUiFaceModelCacheVector(),
            roiStartList.toUIIntPointVector(),
            colorList.toUiFaceTattooColorVector(),
            is3dTemplateList.toUIBoolVector()
        )
    }

    constructor(faceArtConfig: FaceArtConfig) : this(
        FaceModelCacheList(faceArtConfig.modelCache),
        IntPointVectorConfig(faceArtConfig.roiStartList),
        FaceTattooColorList(faceArtConfig.colorList),
        BoolVectorConfig(faceArtConfig.is3dTemplateList)
    )
}
