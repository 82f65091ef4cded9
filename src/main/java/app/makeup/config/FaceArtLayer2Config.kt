/*
 * Holds the second face-art layer's model cache, ROI start points and tattoo colors and passes
 * them to setFaceArtLayer2, turning each into its UI vector type per call. Unlike FaceArtConfig it
 * carries no 3D-template flags. Copying rebuilds each of the three members.
 */
package app.makeup.config

import com.torletro.youcammakeup.jniproxy.UIVenusPipelineSettings
import com.pf.common.gson.Gsonlizable

@Gsonlizable
class FaceArtLayer2Config(
    private val modelCache: FaceModelCacheList,
    private val roiStartList: IntPointVectorConfig,
    private val colorList: FaceTattooColorList
) {
    fun apply(uiVenusPipelineSettings: UIVenusPipelineSettings) {
        uiVenusPipelineSettings.setFaceArtLayer2(
            modelCache.toUiFaceModelCacheVector(),
            roiStartList.toUIIntPointVector(),
            colorList.toUiFaceTattooColorVector()
        )
    }

    constructor(faceArtLayer2Config: FaceArtLayer2Config) : this(
        FaceModelCacheList(faceArtLayer2Config.modelCache),
        IntPointVectorConfig(faceArtLayer2Config.roiStartList),
        FaceTattooColorList(faceArtLayer2Config.colorList)
    )
}
