/*
 * Keeps a serializable snapshot of an EffectSettings object's six layers and its enabled flag, and
 * writes that snapshot onto another EffectSettings. The constructor wraps each non-null layer in
 * an AccessorySettingConfig. applyToSetting reverses this through toSettingItem, which builds a
 * fresh EffectLayer for each stored config.
 */
package app.makeup.config

import com.pf.common.gson.Gsonlizable
import effect.EffectSettings

@Gsonlizable
class AccessoryConfig {
    /**
     * Fields take, in order, primaryLayer, secondaryLayer, tertiaryLayer, cheekLayer, browLayer
     * and shadowLayer, as the constructor assigns them; a null field means the source layer was
     * null.
     */
    private var eyeWearSettingConfig: AccessorySettingConfig? = null
    private var velleZoSettingConfig: AccessorySettingConfig? = null
    private var necklaceSettingConfig: AccessorySettingConfig? = null
    private var earringSettingLeftConfig: AccessorySettingConfig? = null
    private var earringSettingRightConfig: AccessorySettingConfig? = null
    private var hatSettingConfig: AccessorySettingConfig? = null
    private var enabled = false

    constructor(setting: EffectSettings) {
        eyeWearSettingConfig = setting.primaryLayer?.let { AccessorySettingConfig(it) }
        velleZoSettingConfig = setting.secondaryLayer?.let { AccessorySettingConfig(it) }
        necklaceSettingConfig = setting.tertiaryLayer?.let { AccessorySettingConfig(it) }
        earringSettingLeftConfig = setting.cheekLayer?.let { AccessorySettingConfig(it) }
        earringSettingRightConfig = setting.browLayer?.let { AccessorySettingConfig(it) }
        hatSettingConfig = setting.shadowLayer?.let { AccessorySettingConfig(it) }
        enabled = setting.enabled
    }

    fun applyToSetting(accessoryPipelineSetting: EffectSettings) {
        accessoryPipelineSetting.enabled = enabled
        // When disabled, only the flag is written and the target's layers are left as they were;
        // when enabled, all six layers are replaced, and a missing stored config sets that layer
        // to null.
        if (enabled) {
            accessoryPipelineSetting.primaryLayer = eyeWearSettingConfig.toSettingItem()
            accessoryPipelineSetting.secondaryLayer = velleZoSettingConfig.toSettingItem()
            accessoryPipelineSetting.tertiaryLayer = necklaceSettingConfig.toSettingItem()
            accessoryPipelineSetting.cheekLayer = earringSettingLeftConfig.toSettingItem()
            accessoryPipelineSetting.browLayer = earringSettingRightConfig.toSettingItem()
            accessoryPipelineSetting.shadowLayer = hatSettingConfig.toSettingItem()
        }
    }

    /**
     * As a member extension it can be called only inside this class; a null receiver gives null
     * rather than an empty layer.
     */
    fun AccessorySettingConfig?.toSettingItem(): EffectSettings.EffectLayer? {
        if (this == null) {
            return null
        }
        val layer = EffectSettings.EffectLayer()
        this.applyToSetting(layer)
        return layer
    }
}
