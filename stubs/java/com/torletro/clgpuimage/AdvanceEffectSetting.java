package com.torletro.clgpuimage;

import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.RectF;

/**
 * Stand-in for the CLGPUImage library's advance-effect setting: it only holds what the app built
 * (colour table, blend layers before/around/after the face, frame); the GL stand-ins draw nothing
 * with it, so the image comes back unchanged.
 */
public class AdvanceEffectSetting {

    /** One blend layer: its image and how it is blended. */
    public static class Layer {
        public Bitmap bitmap;
        public IAdvanceEffect.AdvanceEffectBlendType blendType;
    }

    /** The frame image and its stretchable insets. */
    public static class FrameInfo {
        public Bitmap bitmap;
        public RectF stretch;
    }

    public final IAdvanceEffect.AdvanceEffectType effectType;
    public final IAdvanceEffect.AdvanceEffectSmoothType smoothType;
    public final String colorTablePath;
    public final Layer[] preOutOfFaceLayers;
    public final boolean outOfFaceBlur;
    public final int outOfFaceBlurPercent;
    public final Layer[] outOfFaceLayers;
    public final Layer[] postOutOfFaceLayers;
    public final FrameInfo frameInfo;
    public final AssetManager assets;
    public final boolean option;
    public final float optionValue;
    public final boolean skipAlign;
    /** How strongly the effect is drawn, 0 to 1. */
    public float strength = 1f;

    public AdvanceEffectSetting(IAdvanceEffect.AdvanceEffectType effectType, IAdvanceEffect.AdvanceEffectSmoothType smoothType,
                                String colorTablePath, Layer[] preOutOfFaceLayers, boolean outOfFaceBlur, int outOfFaceBlurPercent,
                                Layer[] outOfFaceLayers, Layer[] postOutOfFaceLayers, FrameInfo frameInfo, AssetManager assets,
                                boolean option, float optionValue, boolean skipAlign) {
        this.effectType = effectType;
        this.smoothType = smoothType;
        this.colorTablePath = colorTablePath;
        this.preOutOfFaceLayers = preOutOfFaceLayers;
        this.outOfFaceBlur = outOfFaceBlur;
        this.outOfFaceBlurPercent = outOfFaceBlurPercent;
        this.outOfFaceLayers = outOfFaceLayers;
        this.postOutOfFaceLayers = postOutOfFaceLayers;
        this.frameInfo = frameInfo;
        this.assets = assets;
        this.option = option;
        this.optionValue = optionValue;
        this.skipAlign = skipAlign;
    }

    public void setStrength(float strength) {
        this.strength = strength;
    }
}
