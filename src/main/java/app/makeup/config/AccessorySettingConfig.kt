/*
 * Captures the properties of one EffectSettings.EffectLayer in serializable form and copies them
 * onto another layer. The constructor reads each property into a private field, and applyToSetting
 * writes each field back to the property it came from. Nested points and the transform go through
 * FacePoint and TransformConfig in both directions.
 */
package app.makeup.config

import com.pf.common.gson.Gsonlizable
import effect.EffectSettings

@Gsonlizable
class AccessorySettingConfig {
    private var enabled = false
    private var flipped = false
    private var autoTransform = false
    private var model: String? = null
    private var modelWidth = 0
    /**
     * The four anchors come from anchorPoint, referencePoint, startPoint and endPoint in that
     * order; each stays null when its source point is null.
     */
    private var anchorLeft: FacePoint? = null
    private var anchorRight: FacePoint? = null
    private var anchorTop: FacePoint? = null
    private var anchorBottom: FacePoint? = null
    private var transform: TransformConfig? = null
    private var earringUseSecondSrc = false

    constructor(accessorySetting: EffectSettings.EffectLayer) {
        enabled = accessorySetting.enabled
        flipped = accessorySetting.flipped
        autoTransform = accessorySetting.centered
        model = accessorySetting.label
        modelWidth = accessorySetting.level
        anchorLeft = accessorySetting.anchorPoint?.let { FacePoint(it) }
        anchorRight = accessorySetting.referencePoint?.let { FacePoint(it) }
        anchorTop = accessorySetting.startPoint?.let { FacePoint(it) }
        anchorBottom = accessorySetting.endPoint?.let { FacePoint(it) }
        transform = accessorySetting.transform?.let { TransformConfig(it) }
        earringUseSecondSrc = accessorySetting.visible
    }

    fun applyToSetting(accessorySetting: EffectSettings.EffectLayer) {
        accessorySetting.enabled = enabled
        accessorySetting.flipped = flipped
        // A null transform or anchor clears the matching property on the target instead of keeping
        // its old value.
        accessorySetting.transform = transform?.uiTransform
        accessorySetting.centered = autoTransform
        accessorySetting.label = model
        accessorySetting.level = modelWidth
        accessorySetting.anchorPoint = anchorLeft?.uiFacePoint
        accessorySetting.referencePoint = anchorRight?.uiFacePoint
        accessorySetting.startPoint = anchorTop?.uiFacePoint
        accessorySetting.endPoint = anchorBottom?.uiFacePoint
        accessorySetting.visible = earringUseSecondSrc
    }
}
