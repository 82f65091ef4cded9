/*
 * Stores the eyebrow settings as plain Kotlin values and nested config objects, and replays them
 * into a single UIVenusPipelineSettings.setEyebrowConfig call. Callers build it either from the
 * full parameter list or by copying an existing instance. applyToSettings only reads the fields
 * and converts each nested object to its native form on every call, so it can run any number of
 * times. The eyebrow mode is kept as an int and becomes a UIEyebrowMode only when applied.
 */
package app.makeup.config

import com.torletro.youcammakeup.jniproxy.UIEyebrowMode
import com.torletro.youcammakeup.jniproxy.UIVenusPipelineSettings
import com.pf.common.gson.Gsonlizable

@Gsonlizable
class EyebrowConfig {

    /**
     * Stores the passed objects themselves rather than copies; use the copy constructor when an
     * independent instance is needed.
     */
    constructor(
        intensity: Int,
        hiddenIntensity: Int,
        color: RgbColor,
        modelCache: FaceModelCacheList,
        modelBrowRect: ModelBrowEngineRect,
        modelBasicBrowRect: ModelBrowEngineRect,
        modelBasicEyeRect: ModelBrowEngineRect,
        modelUpper: ModelBrowEngineRect,
        modelLower: ModelBrowEngineRect,
        eyebrowMode: Int,
        tattooCount: Int,
        leftOriginalBrow: FaceBrow,
        rightOriginalBrow: FaceBrow,
        positionX: Int,
        positionY: Int,
        thickness: Int,
        curvature: Int,
        definition: Int,
        oversize: Int,
        headLocation: Int,
        tailLocation: Int,
        isGoldenRatio: Boolean,
        isMatchOriginalThickness: Boolean,
        isEyebrow3dMode: Boolean
    ) {
        this.intensity = intensity
        this.hiddenIntensity = hiddenIntensity
        this.color = color
        this.modelCache = modelCache
        this.modelBrowRect = modelBrowRect
        this.modelBasicBrowRect = modelBasicBrowRect
        this.modelBasicEyeRect = modelBasicEyeRect
        this.modelUpper = modelUpper
        this.modelLower = modelLower
        this.eyebrowMode = eyebrowMode
        this.tattooCount = tattooCount
        this.leftOriginalBrow = leftOriginalBrow
        this.rightOriginalBrow = rightOriginalBrow
        this.positionX = positionX
        this.positionY = positionY
        this.thickness = thickness
        this.curvature = curvature
        this.definition = definition
        this.oversize = oversize
        this.headLocation = headLocation
        this.tailLocation = tailLocation
        this.isGoldenRatio = isGoldenRatio
        this.isMatchOriginalThickness = isMatchOriginalThickness
        this.isEyebrow3dMode = isEyebrow3dMode
    }

    /**
     * The argument order must match setEyebrowConfig's parameter order exactly: many neighbouring
     * arguments are Int or Boolean, so a swap would still compile. A non-null updatedEyeBrowMode
     * replaces the stored mode for this call only. With eyebrowMode 1, passing 2 sends mode 2 and
     * passing null sends 1, and the field itself stays 1. Whichever int is used must be a value
     * UIEyebrowMode.swigToEnum can map.
     */
    fun applyToSettings(settings: UIVenusPipelineSettings, updatedEyeBrowMode: Int?) {
        settings.setEyebrowConfig(
            intensity,
            hiddenIntensity,
            color.toUIColor(),
            modelCache.toUiFaceModelCacheVector(),
            modelBrowRect.toUiModelBrowEngineRect(),
            modelBasicBrowRect.toUiModelBrowEngineRect(),
            modelBasicEyeRect.toUiModelBrowEngineRect(),
            modelUpper.toUiModelBrowEngineRect(),
            modelLower.toUiModelBrowEngineRect(),
            UIEyebrowMode.swigToEnum(updatedEyeBrowMode ?: eyebrowMode),
            tattooCount,
            leftOriginalBrow.toUIFaceBrow(),
            rightOriginalBrow.toUIFaceBrow(),
            positionX,
            positionY,
            thickness,
            curvature,
            definition,
            oversize,
            headLocation,
            tailLocation,
            isGoldenRatio,
            isMatchOriginalThickness,
            isEyebrow3dMode
        )
    }

    /**
     * Builds new RgbColor, FaceModelCacheList, ModelBrowEngineRect and FaceBrow objects from the
     * source's objects through their copy constructors, and copies the primitives, so the copy
     * holds none of the source's nested objects.
     */
    constructor(eyebrowConfig: EyebrowConfig) {
        intensity = eyebrowConfig.intensity
        hiddenIntensity = eyebrowConfig.hiddenIntensity
        color = RgbColor(eyebrowConfig.color)
        modelCache = FaceModelCacheList(eyebrowConfig.modelCache)
        modelBrowRect = ModelBrowEngineRect(eyebrowConfig.modelBrowRect)
        modelBasicBrowRect = ModelBrowEngineRect(eyebrowConfig.modelBasicBrowRect)
        modelBasicEyeRect = ModelBrowEngineRect(eyebrowConfig.modelBasicEyeRect)
        modelUpper = ModelBrowEngineRect(eyebrowConfig.modelUpper)
        modelLower = ModelBrowEngineRect(eyebrowConfig.modelLower)
        eyebrowMode = eyebrowConfig.eyebrowMode
        tattooCount = eyebrowConfig.tattooCount
        leftOriginalBrow = FaceBrow(eyebrowConfig.leftOriginalBrow)
        rightOriginalBrow = FaceBrow(eyebrowConfig.rightOriginalBrow)
        positionX = eyebrowConfig.positionX
        positionY = eyebrowConfig.positionY
        thickness = eyebrowConfig.thickness
        curvature = eyebrowConfig.curvature
        definition = eyebrowConfig.definition
        oversize = eyebrowConfig.oversize
        headLocation = eyebrowConfig.headLocation
        tailLocation = eyebrowConfig.tailLocation
        isGoldenRatio = eyebrowConfig.isGoldenRatio
        isMatchOriginalThickness = eyebrowConfig.isMatchOriginalThickness
        isEyebrow3dMode = eyebrowConfig.isEyebrow3dMode
    }

    private val intensity: Int

    private val hiddenIntensity: Int

    private val color: RgbColor

    private val modelCache: FaceModelCacheList

    /**
     * The five rectangles are sent in declaration order: brow, basic brow, basic eye, upper,
     * lower.
     */
    private val modelBrowRect: ModelBrowEngineRect

    private val modelBasicBrowRect: ModelBrowEngineRect

    private val modelBasicEyeRect: ModelBrowEngineRect

    private val modelUpper: ModelBrowEngineRect

    private val modelLower: ModelBrowEngineRect

    /**
     * Default mode sent when applyToSettings gets a null override.
     */
    private val eyebrowMode: Int

    private val tattooCount: Int

    /**
     * Left and right original brows are separate FaceBrow objects and go to the native call in
     * left-then-right order.
     */
    private val leftOriginalBrow: FaceBrow

    private val rightOriginalBrow: FaceBrow

    /**
     * The eight Int shape values from positionX to tailLocation are passed in this declared order.
     */
    private val positionX: Int

    private val positionY: Int

    private val thickness: Int

    private val curvature: Int

    private val definition: Int

    private val oversize: Int

    private val headLocation: Int

    private val tailLocation: Int

    private val isGoldenRatio: Boolean

    private val isMatchOriginalThickness: Boolean

    private val isEyebrow3dMode: Boolean
}
