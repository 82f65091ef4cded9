package com.torletro.clgpuimage;

/**
 * Stand-in for the CLGPUImage library's advance-effect constants (the native effect engine is not
 * available): the effect kind, the skin-smooth mode and the blend modes of an effect's layers.
 */
public interface IAdvanceEffect {

    enum AdvanceEffectType {
        ADVANCE_LIVE
    }

    enum AdvanceEffectSmoothType {
        ADVANCE_DISABLE_SMOOTH
    }

    enum AdvanceEffectBlendType {
        ADVANCE_BLEND_NORMAL,
        ADVANCE_BLEND_OVERLAY,
        ADVANCE_BLEND_SCREEN,
        ADVANCE_BLEND_MULTIPLY,
        ADVANCE_BLEND_LIGHTEN
    }
}
