/*
 * Holds every argument of a wig render call and replays it onto UIVenusPipelineSettings via
 * setWig: flags, transform, color, model cache, luminance, shadow strength, anchor and coloring
 * mode. The values constructor stores what it is given. applyTo converts the nested configs to
 * their native forms at call time. The copy constructor rebuilds each nested config through its
 * own copy constructor and copies the flags and numbers directly.
 */
package app.makeup.config

import com.torletro.youcammakeup.jniproxy.UIVenusPipelineSettings
import com.torletro.youcammakeup.jniproxy.UIWigColoringMode
import com.pf.common.gson.Gsonlizable

@Gsonlizable
class WigConfig {
    private val enableWig: Boolean
    private val modelChanged: Boolean
    private val flipped: Boolean
    private val enableShadow: Boolean
    private val forceToApplyWigPosition: Boolean
    private val transform: TransformConfig
    private val color: WigColor
    private val modelCache: FaceModelCacheList
    private val luminance: Int
    private val wigShadowStrength: Int
    private val anchor: WigModelAnchorConfig
    /**
     * Kept as the raw Int code rather than the enum; it is turned into a UIWigColoringMode only in
     * applyTo, via swigToEnum.
     */
    private val wigColoringMode: Int
    private val isWigModelColored: Boolean

    constructor(
        enableWig: Boolean,
        modelChanged: Boolean,
        flipped: Boolean,
        enableShadow: Boolean,
        forceToApplyWigPosition: Boolean,
        transform: TransformConfig,
        color: WigColor,
        modelCache: FaceModelCacheList,
        luminance: Int,
        wigShadowStrength: Int,
        anchor: WigModelAnchorConfig,
        wigColoringMode: Int,
        isWigModelColored: Boolean
    ) {
        this.enableWig = enableWig
        this.modelChanged = modelChanged
        this.flipped = flipped
        this.enableShadow = enableShadow
        this.forceToApplyWigPosition = forceToApplyWigPosition
        this.transform = transform
        this.color = color
        this.modelCache = modelCache
        this.luminance = luminance
        this.wigShadowStrength = wigShadowStrength
        this.anchor = anchor
        this.wigColoringMode = wigColoringMode
        this.isWigModelColored = isWigModelColored
    }

    /**
     * Arguments follow the field declaration order; transform is supplied from its uiTransform
     * property, while color, modelCache and anchor are converted on each call.
     */
    fun applyTo(uiVenusPipelineSettings: UIVenusPipelineSettings) {
        uiVenusPipelineSettings.setWig(
            enableWig,
            modelChanged,
            flipped,
            enableShadow,
            forceToApplyWigPosition,
            transform.uiTransform,
            color.toUIWigColor(),
            modelCache.toUiFaceModelCacheVector(),
            luminance,
            wigShadowStrength,
            anchor.toWigModelAnchor(),
            UIWigColoringMode.swigToEnum(wigColoringMode),
            isWigModelColored
        )
    }

    /**
     * The values constructor keeps the passed objects by reference, but this one builds new
     * TransformConfig, WigColor, FaceModelCacheList and WigModelAnchorConfig instances.
     */
    constructor(wigConfig: WigConfig) {
        enableWig = wigConfig.enableWig
        modelChanged = wigConfig.modelChanged
        flipped = wigConfig.flipped
        enableShadow = wigConfig.enableShadow
        forceToApplyWigPosition = wigConfig.forceToApplyWigPosition
        transform = TransformConfig(wigConfig.transform)
        color = WigColor(wigConfig.color)
        modelCache = FaceModelCacheList(wigConfig.modelCache)
        luminance = wigConfig.luminance
        wigShadowStrength = wigConfig.wigShadowStrength
        anchor = WigModelAnchorConfig(wigConfig.anchor)
        wigColoringMode = wigConfig.wigColoringMode
        isWigModelColored = wigConfig.isWigModelColored
    }
}
