package com.torletro.youcammakeup.jniproxy;

/**
 * Everything the photo makeup engine needs for one GetMakeupImage call: the pipeline modes and
 * the model data of the face. The engine reads it; this object only carries the values.
 */
public class UIVenusPipelineSettings {
    public int warpMode;
    public int shapeMode;
    public UIColor blushColor;
    public UIFaceModelCacheVector modelCache;
    public UIModelBrowEngineRect modelBrowRect;
    public UIModelBrowEngineRect modelBasicBrowRect;
    public UIModelBrowEngineRect modelBasicEyeRect;
    public UIModelBrowEngineRect modelUpper;
    public UIModelBrowEngineRect modelLower;
    public UIEyebrowMode eyebrowMode;
    public int zoomType;
    public UIFaceBrow leftOriginalBrow;
    public UIFaceBrow rightOriginalBrow;
    public int lipMode;
    public int eyeMode;
    public int skinMode;
    public int faceMode;
    public int withEyelash;
    public int colorLens;
    public int geoShapeMode;
    public int geoWarpMode;
    public boolean tearMaskOpen;
    public boolean flipHorizontal;
    public boolean eyebrowExtrapolation;

    public UIVenusPipelineSettings() {
    }

    /**
     * Copies the values; the model structs are shared with other, as the engine treats them as
     * read-only input.
     */
    public UIVenusPipelineSettings(UIVenusPipelineSettings other) {
        warpMode = other.warpMode;
        shapeMode = other.shapeMode;
        blushColor = other.blushColor;
        modelCache = other.modelCache;
        modelBrowRect = other.modelBrowRect;
        modelBasicBrowRect = other.modelBasicBrowRect;
        modelBasicEyeRect = other.modelBasicEyeRect;
        modelUpper = other.modelUpper;
        modelLower = other.modelLower;
        eyebrowMode = other.eyebrowMode;
        zoomType = other.zoomType;
        leftOriginalBrow = other.leftOriginalBrow;
        rightOriginalBrow = other.rightOriginalBrow;
        lipMode = other.lipMode;
        eyeMode = other.eyeMode;
        skinMode = other.skinMode;
        faceMode = other.faceMode;
        withEyelash = other.withEyelash;
        colorLens = other.colorLens;
        geoShapeMode = other.geoShapeMode;
        geoWarpMode = other.geoWarpMode;
        tearMaskOpen = other.tearMaskOpen;
        flipHorizontal = other.flipHorizontal;
        eyebrowExtrapolation = other.eyebrowExtrapolation;
    }

    public static long getNativePointer(UIVenusPipelineSettings settings) {
        return settings == null ? 0 : System.identityHashCode(settings);
    }

    public void set(int warpMode, int shapeMode, UIColor blushColor, UIFaceModelCacheVector modelCache, UIModelBrowEngineRect modelBrowRect, UIModelBrowEngineRect modelBasicBrowRect, UIModelBrowEngineRect modelBasicEyeRect, UIModelBrowEngineRect modelUpper, UIModelBrowEngineRect modelLower, UIEyebrowMode eyebrowMode, int zoomType, UIFaceBrow leftOriginalBrow, UIFaceBrow rightOriginalBrow, int lipMode, int eyeMode, int skinMode, int faceMode, int withEyelash, int colorLens, int geoShapeMode, int geoWarpMode, boolean tearMaskOpen, boolean flipHorizontal, boolean eyebrowExtrapolation) {
        this.warpMode = warpMode;
        this.shapeMode = shapeMode;
        this.blushColor = blushColor;
        this.modelCache = modelCache;
        this.modelBrowRect = modelBrowRect;
        this.modelBasicBrowRect = modelBasicBrowRect;
        this.modelBasicEyeRect = modelBasicEyeRect;
        this.modelUpper = modelUpper;
        this.modelLower = modelLower;
        this.eyebrowMode = eyebrowMode;
        this.zoomType = zoomType;
        this.leftOriginalBrow = leftOriginalBrow;
        this.rightOriginalBrow = rightOriginalBrow;
        this.lipMode = lipMode;
        this.eyeMode = eyeMode;
        this.skinMode = skinMode;
        this.faceMode = faceMode;
        this.withEyelash = withEyelash;
        this.colorLens = colorLens;
        this.geoShapeMode = geoShapeMode;
        this.geoWarpMode = geoWarpMode;
        this.tearMaskOpen = tearMaskOpen;
        this.flipHorizontal = flipHorizontal;
        this.eyebrowExtrapolation = eyebrowExtrapolation;
    }
}
