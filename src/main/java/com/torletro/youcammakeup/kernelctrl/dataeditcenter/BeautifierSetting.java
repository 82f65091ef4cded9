/*
 * Holds one set of makeup engine settings in two parallel forms: a native UIVenusPipelineSettings
 * object and a Java-side BeautifierSettings record. Feature setters write the native object first
 * and then build a config record from the same arguments through a private apply helper run inside
 * runSafely, so a failure while building the record is logged and the native value stays. The
 * paired intensity setters write both sides directly, a few setters touch only the native side,
 * and every getter except getMakeupState reads the native object. Reset methods turn one native
 * feature off and null its record slots, and clearAll empties both. Most public methods
 * synchronize on the instance, and the debug flag with applied and markApplied drives diagnostic
 * logging in finalize.
 */
package com.torletro.youcammakeup.kernelctrl.dataeditcenter;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.makeup.config.BeautifierSettings;
import app.makeup.config.BlushConfig;
import app.makeup.config.BoolVectorConfig;
import app.makeup.config.ColorVectorConfig;
import app.makeup.config.ConcealerConfig;
import app.makeup.config.DoubleEyelidConfig;
import app.makeup.config.AlmeZaConfig;
import app.makeup.config.EyebrowConfig;
import app.makeup.config.TattooOverlayConfig;
import app.makeup.config.EyelashConfig;
import app.makeup.config.EyelinerConfig;
import app.makeup.config.EyeshadowConfig;
import app.makeup.config.EyeshadowTattooExtConfig;
import app.makeup.config.FaceArtConfig;
import app.makeup.config.FaceArtLayer2Config;
import app.makeup.config.FaceBrow;
import app.makeup.config.FaceContourPatternConfig;
import app.makeup.config.FaceDataConfig;
import app.makeup.config.FaceModelCacheList;
import app.makeup.config.FaceTattooColorList;
import app.makeup.config.FaceWidgetConfig;
import app.makeup.config.FoundationConfig;
import app.makeup.config.PeltaRelConfig;
import app.makeup.config.IntPointVectorConfig;
import app.makeup.config.IntVector;
import app.makeup.config.ModelBrowEngineRect;
import app.makeup.config.ModelEyeRect;
import app.makeup.config.OneColorLipstickConfig;
import app.makeup.config.RgbColor;
import app.makeup.config.TattooBlendConfig;
import app.makeup.config.TattooConfig;
import app.makeup.config.TeethWhiteningConfig;
import app.makeup.config.TransformConfig;
import app.makeup.config.TwoColorsLipstickConfig;
import app.makeup.config.WigColor;
import app.makeup.config.WigConfig;
import app.makeup.config.WigModelAnchorConfig;

import app.tracing.TraceSections;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.core.ArgsChecker;
import com.torletro.youcammakeup.jniproxy.UIBoolVector;
import com.torletro.youcammakeup.jniproxy.UIColor;
import com.torletro.youcammakeup.jniproxy.UIColorVector;
import com.torletro.youcammakeup.jniproxy.UIEyebrow3dEditPoints;
import com.torletro.youcammakeup.jniproxy.UIEyebrowMode;
import com.torletro.youcammakeup.jniproxy.UIFaceAlignmentData;
import com.torletro.youcammakeup.jniproxy.UIFaceBrow;
import com.torletro.youcammakeup.jniproxy.UIFaceModelCacheVector;
import com.torletro.youcammakeup.jniproxy.UIFaceRect;
import com.torletro.youcammakeup.jniproxy.UIFaceTattooColorVector;
import com.torletro.youcammakeup.jniproxy.UIFoundationIntensityMode;
import com.torletro.youcammakeup.jniproxy.UIPeltaRelMode;
import com.torletro.youcammakeup.jniproxy.UIIntPointVector;
import com.torletro.youcammakeup.jniproxy.UIIntVector;
import com.torletro.youcammakeup.jniproxy.UIModelBrowEngineRect;
import com.torletro.youcammakeup.jniproxy.UIModelEyeRect;
import com.torletro.youcammakeup.jniproxy.UITransform;
import com.torletro.youcammakeup.jniproxy.UIVenusPipelineSettings;
import com.torletro.youcammakeup.jniproxy.UIWarpedWigImageInfo;
import com.torletro.youcammakeup.jniproxy.UIWigColor;
import com.torletro.youcammakeup.jniproxy.UIWigColoringMode;
import com.torletro.youcammakeup.jniproxy.UIWigModelAnchor;
import com.torletro.youcammakeup.jniproxy.VN_MakeupCacheMode;
import com.pf.common.debug.NotAnError;
import com.pf.common.utility.Log;
import com.pf.ymk.model.YMKPrimitiveData;

import effect.BackgroundMask;
import effect.EffectPipelineSetting;
import effect.EffectSettings;

public final class BeautifierSetting {
    /**
     * Java-side record of the active features, filled by the apply helpers and the paired
     * intensity setters and emptied slot by slot by the reset methods and clearAll. The field is
     * public and final, so the reference never changes, but code outside this class can still
     * change its contents without taking this instance's lock.
     */
    public final BeautifierSettings configSetting;
    /**
     * This field, effectSetting and backgroundSetting are set only by the constructors. No method
     * here reads or writes them after construction.
     */
    public final EffectSettings accessorySetting;
    public final EffectPipelineSetting effectSetting;
    public final BackgroundMask backgroundSetting;
    /**
     * Native settings object. Most setters write it before touching configSetting, and every
     * getter except getMakeupState reads its values from here.
     */
    public final UIVenusPipelineSettings pipelineSettings;
    /**
     * Starts false and only markApplied sets it to true. Nothing here sets it back, clearAll
     * included. It is public and non-final, and finalize reads it to decide whether to log.
     */
    public boolean applied;
    /**
     * Can be true only through the two-argument copy constructor; the other constructors fix it at
     * false. When true, the copy constructor and configFaceData log diagnostics, and finalize logs
     * a setting that was never marked applied.
     */
    public final boolean debugMode;
    @Nullable
    private MakeupLookSettings makeupState;

    /**
     * Builds every part new, each inside its own trace section named for the part, so construction
     * time shows up per part in a trace. debugMode ends up false and makeupState null.
     */
    public BeautifierSetting() {
        TraceSections.TraceSection section0 = TraceSections.beginSection("BeautifierSetting", " - construct UIVenusPipelineSettings");
        pipelineSettings = new UIVenusPipelineSettings();
        // Each section is closed right after its single construction, so a section's duration
        // covers that one constructor call and nothing else.
        section0.close();
        TraceSections.TraceSection section = TraceSections.beginSection("BeautifierSetting", " - construct AccessoryPipelineSetting");
        accessorySetting = new EffectSettings();
        section.close();
        TraceSections.TraceSection section2 = TraceSections.beginSection("BeautifierSetting", " - construct EffectPipelineSetting");
        effectSetting = new EffectPipelineSetting();
        section2.close();
        TraceSections.TraceSection section3 = TraceSections.beginSection("BeautifierSetting", " - construct BackgroundPipelineSetting");
        backgroundSetting = new BackgroundMask();
        section3.close();
        TraceSections.TraceSection section4 = TraceSections.beginSection("BeautifierSetting", " - construct BeautifierSettingConfig");
        configSetting = new BeautifierSettings();
        section4.close();
        debugMode = false;
    }

    /**
     * Stores the four given parts by reference, so this instance and the caller share them and any
     * change made through either is seen by both. Only configSetting is created, with a
     * no-argument BeautifierSettings that is not built from pipelineSettings. The record therefore
     * does not reflect features the given pipeline settings already hold. makeupState stays null.
     */
    public BeautifierSetting(UIVenusPipelineSettings pipelineSettings, EffectSettings accessorySetting, EffectPipelineSetting effectSetting, BackgroundMask backgroundSetting) {
        this.pipelineSettings = pipelineSettings;
        this.accessorySetting = accessorySetting;
        this.effectSetting = effectSetting;
        this.backgroundSetting = backgroundSetting;
        configSetting = new BeautifierSettings();
        debugMode = false;
    }

    public BeautifierSetting(BeautifierSetting other) {
        // Same as the debug-aware copy constructor with debugMode false.
        this(other, false);
    }

    /**
     * Builds each part through the copy constructor of its type from other's part, and makeupState
     * likewise when other has one. applied starts false whatever other's value is. With debugMode
     * true, logs the face-rect and alignment flags of both the source and the new setting, so a
     * copy whose face data differs from its source stands out in the log.
     */
    public BeautifierSetting(BeautifierSetting other, boolean debugMode) {
        pipelineSettings = new UIVenusPipelineSettings(other.pipelineSettings);
        accessorySetting = new EffectSettings(other.accessorySetting);
        effectSetting = new EffectPipelineSetting(other.effectSetting);
        backgroundSetting = new BackgroundMask(other.backgroundSetting);
        configSetting = new BeautifierSettings(other.configSetting);
        this.debugMode = debugMode;
        // Null stays null; otherwise a new MakeupLookSettings is built from other's, so the two
        // settings do not hold the same object.
        makeupState = other.makeupState != null ? new MakeupLookSettings(other.makeupState) : null;

        if (debugMode) {
            // hasFaceData gives two flags: index 0 is read as hasFaceRect and index 1 as
            // hasFaceAlignmentData, as the log labels below name them.
            UIBoolVector hasFaceInfo = other.pipelineSettings.hasFaceData();
            UIBoolVector thisHasFaceInfo = pipelineSettings.hasFaceData();
            // NotAnError is passed only so the log entry carries a stack trace of where the copy
            // was made. Nothing is thrown.
            Log.debugThrowable("BeautifierSetting", "source setting hasFaceRect=" + hasFaceInfo.get(0) + ", hasFaceAlignmentData=" + hasFaceInfo.get(1) +
                    ", setting hasFaceRect=" + thisHasFaceInfo.get(0) + ", hasFaceAlignmentData=" + thisHasFaceInfo.get(1) + ", self=" + this, new NotAnError());
        }
    }

    /**
     * Writes the wig config to the native side, then records a WigConfig built from the same
     * arguments. In the record, the coloring mode becomes its swigValue() and the transform,
     * color, face model list and anchor are wrapped in their config types, while the native call
     * receives the originals. resetPeltaRelConfig is the method that turns this feature off again.
     */
    public synchronized void setWigConfig(final boolean bFlipHair,
                             final boolean bFlipBang, final boolean bFlipBeard, final boolean bFlipHat, final boolean bFlipAcc, final UITransform sTransform, final UIWigColor sWigColor, final UIFaceModelCacheVector stFaceModelInfo, final int iHueShift, final int iSaturationShift, final UIWigModelAnchor emWigModelAnchor, final UIWigColoringMode emWigColoringMode, final boolean bNeedFitFaceContour) {
        pipelineSettings.setWigConfig(bFlipHair, bFlipBang, bFlipBeard, bFlipHat, bFlipAcc, sTransform, sWigColor, stFaceModelInfo, iHueShift, iSaturationShift, emWigModelAnchor, emWigColoringMode, bNeedFitFaceContour);

        // The lambda captures the final parameters, so the record is built from the same objects
        // given to the native call, and only after that call returns. If building the record
        // throws, runSafely logs it and the native write stands.
        runSafely(() -> applyWigConfig(bFlipHair, bFlipBang, bFlipBeard, bFlipHat, bFlipAcc, sTransform, sWigColor, stFaceModelInfo, iHueShift, iSaturationShift, emWigModelAnchor, emWigColoringMode, bNeedFitFaceContour));
    }

    /**
     * Writes the native PeltaRel settings and records a PeltaRelConfig with the mode stored as its
     * swigValue(). The helper takes faceModelInfo right after contrast, while this method and the
     * native call take it last. Adding or moving a parameter has to keep each of the three lists
     * in its own order. resetBrowConfig clears this feature.
     */
    public synchronized void setPeltaRel(final UIIntVector peltaRelIndices, final UIIntVector peltaRelWeightSet, final UIColorVector peltaRelColorSet, final UIPeltaRelMode peltaRelMode, final float shine, final float contrast, final boolean bOKeepOriginal, final float fOriginal, final float fDyed, final float fShading, final float fGloss, final int blurRadius, final UIFaceModelCacheVector faceModelInfo) {
        pipelineSettings.setPeltaRel(peltaRelIndices, peltaRelWeightSet, peltaRelColorSet, peltaRelMode, shine, contrast, bOKeepOriginal, fOriginal, fDyed, fShading, fGloss, blurRadius, faceModelInfo);

        runSafely(() -> applyPeltaRelConfig(peltaRelIndices, peltaRelWeightSet, peltaRelColorSet, peltaRelMode, shine, contrast, faceModelInfo, bOKeepOriginal, fOriginal, fDyed, fShading, fGloss, blurRadius));
    }


    /**
     * Writes the native AlmeZa settings and records an AlmeZaConfig through applyFoundationConfig.
     * The left-eye face models go to the helper's foreground parameter and the right-eye ones to
     * its background parameter. resetEyeshadowConfig clears this feature.
     */
    public synchronized void setAlmeZaConfig(final int mask_id, final int mask_index, final UIColorVector hsbr, final UIFaceModelCacheVector face_model_info_left_eye, final UIFaceModelCacheVector face_model_info_right_eye) {
        pipelineSettings.setAlmeZaConfig(mask_id, mask_index, hsbr, face_model_info_left_eye, face_model_info_right_eye);

        runSafely(() -> applyFoundationConfig(mask_id, mask_index, hsbr, face_model_info_left_eye, face_model_info_right_eye));
    }

    /**
     * Unlike the other config setters, the native write goes through
     * ArgsChecker.wrapSettings(pipelineSettings).runPipeline with the full argument list, not
     * through a setter on pipelineSettings. The record then stores an EyebrowConfig, with the mode
     * as its swigValue() and each rect and brow wrapped in its config type. resetLipstickConfig
     * clears this feature, and setEyebrowMode writes a separate mode-only slot of the record.
     */
    public synchronized void setEyebrowConfig(final int iMaskId,
                                final int iMaskColorIndex,
                                final UIColor sUIMakeupColor,
                                final UIFaceModelCacheVector stFaceModelInfo,
                                final UIModelBrowEngineRect sUIModelBrowEngineRectLeft,
                                final UIModelBrowEngineRect sUIModelBrowEngineRectRight,
                                final UIModelBrowEngineRect sUIModelBrowEngineTailRectLeft,
                                final UIModelBrowEngineRect sUIModelBrowEngineTailRectRight,
                                final UIModelBrowEngineRect sUIModelBrowEngineFrontRect,
                                final UIEyebrowMode uiEyebrowMode,
                                final int fIntensity,
                                final UIFaceBrow sLeftWaistLeftBrowParam,
                                final UIFaceBrow sLeftWaistRightBrowParam,
                                final int iBrowThickness,
                                final int iBrowLength,
                                final int iBrowAngle,
                                final int iBrowVOffset,
                                final int iBrowSharpness,
                                final int iTailWidthHorizontal,
                                final int iTailWidthVertical,
                                final int iMedianGapHorizontal,
                                final boolean bIsHorizon,
                                final boolean bIsSymmetric,
                                final boolean bIsDyeHigh) {
        // runPipeline receives the arguments in exactly this method's parameter order, so
        // reordering the parameters means reordering this call too.
        ArgsChecker.wrapSettings(pipelineSettings).runPipeline(iMaskId, iMaskColorIndex, sUIMakeupColor, stFaceModelInfo, sUIModelBrowEngineRectLeft, sUIModelBrowEngineRectRight, sUIModelBrowEngineTailRectLeft, sUIModelBrowEngineTailRectRight, sUIModelBrowEngineFrontRect, uiEyebrowMode, fIntensity, sLeftWaistLeftBrowParam, sLeftWaistRightBrowParam, iBrowThickness, iBrowLength, iBrowAngle, iBrowVOffset, iBrowSharpness, iTailWidthHorizontal, iTailWidthVertical, iMedianGapHorizontal, bIsHorizon, bIsSymmetric, bIsDyeHigh);

        // If uiEyebrowMode is null, swigValue() throws inside the helper and runSafely logs it.
        // The record then keeps its previous eyebrow entry while the native side holds whatever
        // runPipeline stored.
        runSafely(() -> applyEyebrowConfig(iMaskId, iMaskColorIndex, sUIMakeupColor, stFaceModelInfo, sUIModelBrowEngineRectLeft, sUIModelBrowEngineRectRight, sUIModelBrowEngineTailRectLeft, sUIModelBrowEngineTailRectRight, sUIModelBrowEngineFrontRect, uiEyebrowMode, fIntensity, sLeftWaistLeftBrowParam, sLeftWaistRightBrowParam, iBrowThickness, iBrowLength, iBrowAngle, iBrowVOffset, iBrowSharpness, iTailWidthHorizontal, iTailWidthVertical, iMedianGapHorizontal, bIsHorizon, bIsSymmetric, bIsDyeHigh));
    }

    /**
     * The native call gets type as its ordinal() and shimmerSetting as toNative(), with arguments
     * in a different order from this method's: color_id comes after priority, and shimmer_id after
     * finishIntensity. The record keeps the enum and the ShimmerSetting object and lands in the
     * two-colors lipstick slot. A null type or shimmerSetting throws while the native call's
     * arguments are evaluated, before anything is written and outside runSafely.
     */
    public synchronized void setLipstickExtConfig(final int lipstick_id, final int color_id, final int shimmer_id, final boolean is_glossy, final YMKPrimitiveData.LipstickEngineType type, final boolean glossy_matte, @ColorInt final int rgba, @ColorInt final int shimmer_rgba, final int gloss, final int gloss_intensity, final int priority, final int finishIntensity, final int finishIntensity2, final MakeupLookSettings.ShimmerSetting shimmerSetting) {
        // The ordinal is the enum constant's position: the third constant of LipstickEngineType is
        // sent as 2. Reordering that enum's constants therefore changes the number stored natively
        // but not what the record keeps.
        pipelineSettings.setLipstickExtConfig(lipstick_id, is_glossy, type.ordinal(), glossy_matte, rgba, gloss, priority, color_id, shimmer_rgba, gloss_intensity, finishIntensity, shimmer_id, finishIntensity2, shimmerSetting.toNative());

        runSafely(() -> applyLipstickExtConfig(lipstick_id, color_id, shimmer_id, is_glossy, type, glossy_matte, rgba, shimmer_rgba, gloss, gloss_intensity, priority, finishIntensity, finishIntensity2, shimmerSetting));
    }

    /**
     * Both values go to the native side and into a TeethWhiteningConfig record unchanged.
     */
    public synchronized void setTeethWhiteningConfig(final boolean is_enabled, final int intensity) {
        pipelineSettings.setTeethWhiteningConfig(is_enabled, intensity);

        runSafely(() -> applyTeethWhiteningConfig(is_enabled, intensity));
    }

    /**
     * Records a BlushConfig through applyEyeshadowConfig. The color is wrapped in RgbColor, and
     * the two JSON strings and the overwrite flag are passed as given, null included.
     * clearBlushConfig clears this feature.
     */
    public synchronized void setBlushConfig(final int color_id, final UIColor color, final String ext_jsonstr, final String ext_name_jsonstr, final boolean ext_is_overwrite) {
        pipelineSettings.setBlushConfig(color_id, color, ext_jsonstr, ext_name_jsonstr, ext_is_overwrite);

        runSafely(() -> applyEyeshadowConfig(color_id, color, ext_jsonstr, ext_name_jsonstr, ext_is_overwrite));
    }

    /**
     * Records an EyelinerConfig through applyEyelinerConfigIndexed, with the color, face models
     * and wing rect wrapped. resetEyelashConfig clears it together with the two eyeliner tattoo
     * slots.
     */
    public synchronized void setEyelinerConfig(final int color_id, final UIColor color, final UIFaceModelCacheVector faceModelInfo, final UIModelEyeRect modelEyerWingParam, final int intensity) {
        pipelineSettings.setEyelinerConfig(color_id, color, faceModelInfo, modelEyerWingParam, intensity);

        runSafely(() -> applyEyelinerConfigIndexed(color_id, color, faceModelInfo, modelEyerWingParam, intensity));
    }

    /**
     * Records a ConcealerConfig through applyBlushConfig. resetEyelinerConfig clears this feature.
     */
    public synchronized void setConcealerConfig(final int color_id, final UIColor color) {
        pipelineSettings.setConcealerConfig(color_id, color);

        runSafely(() -> applyBlushConfig(color_id, color));
    }

    /**
     * Records a DoubleEyelidConfig through applyEyelinerConfig. resetBlushConfig clears this
     * feature.
     */
    public synchronized void setDoubleEyelidConfig(final int eye_id, final UIColor color, final UIFaceModelCacheVector faceModelInfo, final UIModelEyeRect eyeRect) {
        pipelineSettings.setDoubleEyelidConfig(eye_id, color, faceModelInfo, eyeRect);

        runSafely(() -> applyEyelinerConfig(eye_id, color, faceModelInfo, eyeRect));
    }

    /**
     * Records an EyeshadowConfig through applyEyeshadowSetConfig. Each UIIntVector becomes an
     * IntVector and the colors become a ColorVectorConfig, in the same order as here.
     * resetEyeshadowTattooConfig clears it together with both eyeshadow tattoo slots.
     */
    public synchronized void setEyeshadowConfig(final UIIntVector maskIds, final UIColorVector ids, final UIIntVector index, final UIFaceModelCacheVector faceModelInfo, final UIModelEyeRect eyeShadowParam, final UIIntVector metaIds, final int intensity) {
        pipelineSettings.setEyeshadowConfig(maskIds, ids, index, faceModelInfo, eyeShadowParam, metaIds, intensity);

        runSafely(() -> applyEyeshadowSetConfig(maskIds, ids, index, faceModelInfo, eyeShadowParam, metaIds, intensity));
    }

    /**
     * Records a TattooOverlayConfig in the left eyebrow tattoo slot through applyEyeConfigLeft.
     * The right-side setter below fills the right slot the same way.
     */
    public synchronized void setEyebrowTattooLeftConfig(final int id, final int intensity, final UIFaceModelCacheVector stFaceModelInfo, final UIModelEyeRect sEyerWingParam) {
        pipelineSettings.setEyebrowTattooLeftConfig(id, intensity, stFaceModelInfo, sEyerWingParam);

        runSafely(() -> applyEyeConfigLeft(id, intensity, stFaceModelInfo, sEyerWingParam));
    }

    public synchronized void setEyebrowTattooRightConfig(final int id, final int intensity, final UIFaceModelCacheVector stFaceModelInfo, final UIModelEyeRect sEyerWingParam) {
        pipelineSettings.setEyebrowTattooRightConfig(id, intensity, stFaceModelInfo, sEyerWingParam);

        runSafely(() -> applyEyeConfigRight(id, intensity, stFaceModelInfo, sEyerWingParam));
    }

    /**
     * Records an EyelashConfig through applyLashConfig. resetFoundationConfig clears it together
     * with the four eyelash tattoo slots.
     */
    public synchronized void setEyelashConfig(final int id, final UIColor rgb, final UIFaceModelCacheVector stFaceModelInfo, final UIModelEyeRect sEyerWingParam, final int intensity) {
        pipelineSettings.setEyelashConfig(id, rgb, stFaceModelInfo, sEyerWingParam, intensity);

        runSafely(() -> applyLashConfig(id, rgb, stFaceModelInfo, sEyerWingParam, intensity));
    }

    /**
     * Each of the four eyelash tattoo setters records a TattooBlendConfig in its own slot: left
     * upper, left lower, right upper and right lower.
     */
    public synchronized void setEyelashTattooLeftUpperConfig(final int id, final int intensity, final UIFaceModelCacheVector stFaceModelInfo, final UIModelEyeRect sEyerWingParam) {
        pipelineSettings.setEyelashTattooLeftUpperConfig(id, intensity, stFaceModelInfo, sEyerWingParam);

        runSafely(() -> applyEyelashTattooLeftUpperConfig(id, intensity, stFaceModelInfo, sEyerWingParam));
    }

    public synchronized void setEyelashTattooLeftLowerConfig(final int id, final int intensity, final UIFaceModelCacheVector stFaceModelInfo, final UIModelEyeRect sEyerWingParam) {
        pipelineSettings.setEyelashTattooLeftLowerConfig(id, intensity, stFaceModelInfo, sEyerWingParam);

        runSafely(() -> applyEyelashTattooLeftLowerConfig(id, intensity, stFaceModelInfo, sEyerWingParam));
    }

    public synchronized void setEyelashTattooRightUpperConfig(final int id, final int intensity, final UIFaceModelCacheVector stFaceModelInfo, final UIModelEyeRect sEyerWingParam) {
        pipelineSettings.setEyelashTattooRightUpperConfig(id, intensity, stFaceModelInfo, sEyerWingParam);

        runSafely(() -> applyEyelashTattooRightUpperConfig(id, intensity, stFaceModelInfo, sEyerWingParam));
    }

    public synchronized void setEyelashTattooRightLowerConfig(final int id, final int intensity, final UIFaceModelCacheVector stFaceModelInfo, final UIModelEyeRect sEyerWingParam) {
        pipelineSettings.setEyelashTattooRightLowerConfig(id, intensity, stFaceModelInfo, sEyerWingParam);

        runSafely(() -> applyEyelashTattooRightLowerConfig(id, intensity, stFaceModelInfo, sEyerWingParam));
    }

    /**
     * Both eyeliner tattoo setters record a TattooConfig in their own side's slot.
     */
    public synchronized void setEyelinerTattooLeftConfig(final int id, final int intensity, final UIFaceModelCacheVector stFaceModelInfo, final UIModelEyeRect sEyerWingParam) {
        pipelineSettings.setEyelinerTattooLeftConfig(id, intensity, stFaceModelInfo, sEyerWingParam);

        runSafely(() -> applyEyelinerTattooLeftConfig(id, intensity, stFaceModelInfo, sEyerWingParam));
    }

    public synchronized void setEyelinerTattooRightConfig(final int id, final int intensity, final UIFaceModelCacheVector stFaceModelInfo, final UIModelEyeRect sEyerWingParam) {
        pipelineSettings.setEyelinerTattooRightConfig(id, intensity, stFaceModelInfo, sEyerWingParam);

        runSafely(() -> applyEyelinerTattooRightConfig(id, intensity, stFaceModelInfo, sEyerWingParam));
    }

    /**
     * Both eyeshadow tattoo setters record an EyeshadowTattooExtConfig in their own side's slot.
     */
    public synchronized void setEyeshadowTattooLeftConfig(final int id, final int intensity, final UIFaceModelCacheVector stFaceModelInfo, final UIModelEyeRect sEyerWingParam) {
        pipelineSettings.setEyeshadowTattooLeftConfig(id, intensity, stFaceModelInfo, sEyerWingParam);

        runSafely(() -> applyEyeshadowTattooLeftConfig(id, intensity, stFaceModelInfo, sEyerWingParam));
    }

    public synchronized void setEyeshadowTattooRightConfig(final int id, final int intensity, final UIFaceModelCacheVector stFaceModelInfo, final UIModelEyeRect sEyerWingParam) {
        pipelineSettings.setEyeshadowTattooRightConfig(id, intensity, stFaceModelInfo, sEyerWingParam);

        runSafely(() -> applyEyeshadowTattooRightConfig(id, intensity, stFaceModelInfo, sEyerWingParam));
    }

    /**
     * Records a FaceArtConfig through applyNailPolishConfig, wrapping the face models, point list,
     * colors and flags. resetLashConfig clears this feature.
     */
    public synchronized void setFaceArtConfig(final UIFaceModelCacheVector stFaceModelInfo, final UIIntPointVector vNailPoly, final UIFaceTattooColorVector fColor, final UIBoolVector uVec) {
        pipelineSettings.setFaceArtConfig(stFaceModelInfo, vNailPoly, fColor, uVec);

        runSafely(() -> applyNailPolishConfig(stFaceModelInfo, vNailPoly, fColor, uVec));
    }

    /**
     * Same shape as setFaceArtConfig but without the flag vector; records a FaceArtLayer2Config
     * through applyTattooConfig. resetLipArtConfig clears this feature.
     */
    public synchronized void setFaceArtLayer2Config(final UIFaceModelCacheVector stFaceModelInfo, final UIIntPointVector vNailPoly, final UIFaceTattooColorVector fColor) {
        pipelineSettings.setFaceArtLayer2Config(stFaceModelInfo, vNailPoly, fColor);

        runSafely(() -> applyTattooConfig(stFaceModelInfo, vNailPoly, fColor));
    }

    /**
     * Records a FaceContourPatternConfig through applyHairConfig, with the same argument order as
     * this method. resetNailConfig clears this feature.
     */
    public synchronized void setFaceContourPatternConfig(final int pattern, final UIIntVector maskIds, final UIIntVector index, final UIColorVector ids, final UIIntVector metaIds, final UIFaceModelCacheVector faceModelInfo, final UIIntPointVector facepoint, final UIBoolVector uvec) {
        pipelineSettings.setFaceContourPatternConfig(pattern, maskIds, index, ids, metaIds, faceModelInfo, facepoint, uvec);

        runSafely(() -> applyHairConfig(pattern, maskIds, index, ids, metaIds, faceModelInfo, facepoint, uvec));
    }

    /**
     * Records a FaceWidgetConfig through applyNailConfig. resetNailPolishConfig clears this
     * feature.
     */
    public synchronized void setFaceWidgetConfig(final UIFaceModelCacheVector stFaceModelInfo, final UIIntPointVector vNailPoly, final UIFaceTattooColorVector fColor, final UIBoolVector uVec) {
        pipelineSettings.setFaceWidgetConfig(stFaceModelInfo, vNailPoly, fColor, uVec);

        runSafely(() -> applyNailConfig(stFaceModelInfo, vNailPoly, fColor, uVec));
    }

    /**
     * In debug mode, a change of face data is logged with an IllegalStateException as the trace,
     * but the change still goes through. After the native write it reads back both flags and logs
     * when either is false, then records a FaceDataConfig. Neither clearAll nor any reset method
     * clears that record.
     */
    public synchronized void configFaceData(final UIFaceRect faceRect, final UIFaceAlignmentData alignmentData,
                                 final @Nullable UIEyebrow3dEditPoints leftEditPoints, final @Nullable UIEyebrow3dEditPoints rightEditPoints) {

        if (debugMode) {
            Log.debugThrowable("BeautifierSetting", "configFaceData, setting=" + this, new IllegalStateException("Can't change face data when applying make up"));
        }

        // Edit points may be null. They are passed to the native call and to the record as given.
        pipelineSettings.setFaceData(faceRect, alignmentData, leftEditPoints, rightEditPoints);

        final UIBoolVector hasFaceInfo = pipelineSettings.hasFaceData();
        // Logged, not rejected: a face rect without alignment data, or the reverse, is stored and
        // recorded anyway.
        if (!hasFaceInfo.get(0) || !hasFaceInfo.get(1)) {
            Log.debugThrowable("BeautifierSetting", "configFaceData source setting hasFaceRect=" + hasFaceInfo.get(0) + ", hasFaceAlignmentData=" + hasFaceInfo.get(1) + ", self=" + this, new NotAnError());
        }

        // Update configSetting
        runSafely(() -> applyFaceConfig(faceRect, alignmentData, leftEditPoints, rightEditPoints));
    }

    public synchronized void setBrowConfig(final UIFaceBrow leftBrowParam, final UIFaceBrow rightBrowParam) {
        // Native only. No record slot changes, so configSetting does not reflect brow parameters
        // set here; setBrowPair and setBrows behave the same way.
        pipelineSettings.setBrowConfig(leftBrowParam, rightBrowParam);
    }

    /**
     * This and the other two-line intensity setters write the native value and the matching record
     * field directly, without runSafely, so an exception from either side reaches the caller. If
     * the native write succeeds and the record write throws, the two sides disagree.
     */
    public synchronized void setJawIntensity(final int intensity){
        pipelineSettings.setJawIntensity(intensity);
        configSetting.setJawIntensity(intensity);
    }

    public synchronized void setForeheadIntensity(final int intensity){
        pipelineSettings.setForeheadIntensity(intensity);
        configSetting.setForeheadIntensity(intensity);
    }

    public synchronized void setForeheadLinesIntensity(final int intensity){
        pipelineSettings.setForeheadLinesIntensity(intensity);
        configSetting.setForeheadLinesIntensity(intensity);
    }

    /**
     * The record side writes the eye-enlarge slot, the same one setEyeEnlargeIntensity writes.
     * After setEyeSizeIntensity(30) then setEyeEnlargeIntensity(50), the record holds 50, while
     * the native side received each value through its own setter.
     */
    public synchronized void setEyeSizeIntensity(final int intensity){
        pipelineSettings.setEyeSizeIntensity(intensity);
        configSetting.setEyeEnlargeIntensity(intensity);
    }

    /**
     * The record side goes to the apple-cheek slot.
     */
    public synchronized void setCheekIntensity(final int intensity){
        pipelineSettings.setCheekIntensity(intensity);
        configSetting.setAppleCheekIntensity(intensity);
    }

    /**
     * The record side goes to the lip-plumper slot.
     */
    public synchronized void setLipsIntensity(final int intensity){
        pipelineSettings.setLipsIntensity(intensity);
        configSetting.setLipPlumperIntensity(intensity);
    }

    /**
     * clearAll later sets this record flag to false, not null.
     */
    public synchronized void setInputEditPointValid(final boolean isValid) {
        pipelineSettings.setInputEditPointValid(isValid);
        configSetting.setInputEditPointValid(isValid);
    }

    public synchronized void setEnableAutoSpotRemoval(final boolean isEnabled) {
        pipelineSettings.setEnableAutoSpotRemoval(isEnabled);
        configSetting.setEnableAutoSpotRemoval(isEnabled);
    }

    public synchronized void setLipPeakIntensity(final int intensity) {
        pipelineSettings.setLipPeakIntensity(intensity);
        configSetting.setLipPeakIntensity(intensity);
    }

    public synchronized void setMakeupCacheMode(VN_MakeupCacheMode mode) {
        // Native only; the record has no cache-mode field written here.
        pipelineSettings.setMakeupCacheMode(mode);
    }

    public synchronized void setCheekbonesIntensity(final int intensity) {
        pipelineSettings.setCheekbonesIntensity(intensity);
        configSetting.setCheekbonesIntensity(intensity);
    }

    public synchronized void setChinLengthIntensity(final int intensity) {
        pipelineSettings.setChinLengthIntensity(intensity);
        configSetting.setChinLengthIntensity(intensity);
    }

    public synchronized void setChinReshapeIntensity(final int intensity) {
        pipelineSettings.setChinReshapeIntensity(intensity);
        configSetting.setChinReshapeIntensity(intensity);
    }

    public synchronized void setChinReshapeLeftIntensity(final int intensity) {
        pipelineSettings.setChinReshapeLeftIntensity(intensity);
        configSetting.setChinReshapeLeftIntensity(intensity);
    }

    public synchronized void setChinReshapeRightIntensity(final int intensity) {
        pipelineSettings.setChinReshapeRightIntensity(intensity);
        configSetting.setChinReshapeRightIntensity(intensity);
    }

    /**
     * The record stores this through setMouthOpenConfig, which clearAll resets to false.
     */
    public synchronized void setIsMouthOpenConfig(final boolean is_open) {
        pipelineSettings.setIsMouthOpenConfig(is_open);
        configSetting.setMouthOpenConfig(is_open);
    }

    public synchronized void setMouthSizeIntensity(final int intensity) {
        pipelineSettings.setMouthSizeIntensity(intensity);
        configSetting.setMouthSizeIntensity(intensity);
    }

    /**
     * Shares its record slot with setLipWidthIntensity, so whichever of the two runs last decides
     * the record value.
     */
    public synchronized void setMouthWidthIntensity(final int intensity) {
        pipelineSettings.setMouthWidthIntensity(intensity);
        configSetting.setMouthWidthIntensity(intensity);
    }

    public synchronized void setDarkCircleRemovalIntensity(final int intensity) {
        pipelineSettings.setDarkCircleRemovalIntensity(intensity);
        configSetting.setDarkCircleRemovalIntensity(intensity);
    }

    public synchronized void setDebugAccessory(final boolean is_on) {
        // setDebugAccessory and setDebugEffect are native only.
        pipelineSettings.setDebugAccessory(is_on);
    }

    public synchronized void setDebugEffect(final boolean is_on) {
        pipelineSettings.setDebugEffect(is_on);
    }

    public synchronized void setEyeBagRemovalIntensity(final int intensity) {
        pipelineSettings.setEyeBagRemovalIntensity(intensity);
        configSetting.setEyeBagRemovalIntensity(intensity);
    }

    public synchronized void setEyeDistanceIntensity(final int intensity) {
        pipelineSettings.setEyeDistanceIntensity(intensity);
        configSetting.setEyeDistanceIntensity(intensity);
    }

    public synchronized void setEyeEnlargeIntensity(final int intensity) {
        pipelineSettings.setEyeEnlargeIntensity(intensity);
        configSetting.setEyeEnlargeIntensity(intensity);
    }

    public synchronized void setEyeEnlargeLeftIntensity(final int intensity) {
        pipelineSettings.setEyeEnlargeLeftIntensity(intensity);
        configSetting.setEyeEnlargeLeftIntensity(intensity);
    }

    public synchronized void setEyeEnlargeRightIntensity(final int intensity) {
        pipelineSettings.setEyeEnlargeRightIntensity(intensity);
        configSetting.setEyeEnlargeRightIntensity(intensity);
    }

    public synchronized void setEyeHeightIntensity(final int intensity) {
        pipelineSettings.setEyeHeightIntensity(intensity);
        configSetting.setEyeHeightIntensity(intensity);
    }

    public synchronized void setEyeSlantIntensity(final int intensity) {
        pipelineSettings.setEyeSlantIntensity(intensity);
        configSetting.setEyeSlantIntensity(intensity);
    }

    public synchronized void setEyeWidthIntensity(final int intensity) {
        pipelineSettings.setEyeWidthIntensity(intensity);
        configSetting.setEyeWidthIntensity(intensity);
    }

    public synchronized void setEyeWrinkleIntensity(final int intensity) {
        pipelineSettings.setEyeWrinkleIntensity(intensity);
        configSetting.setEyeWrinkleIntensity(intensity);
    }

    public synchronized void setFaceReshapeIntensity(final int intensity) {
        pipelineSettings.setFaceReshapeIntensity(intensity);
        configSetting.setFaceReshapeIntensity(intensity);
    }

    public synchronized void setFaceReshapeLeftIntensity(final int intensity) {
        pipelineSettings.setFaceReshapeLeftIntensity(intensity);
        configSetting.setFaceReshapeLeftIntensity(intensity);
    }

    public synchronized void setFaceReshapeRightIntensity(final int intensity) {
        pipelineSettings.setFaceReshapeRightIntensity(intensity);
        configSetting.setFaceReshapeRightIntensity(intensity);
    }

    public synchronized void setFaceWidthIntensity(final int intensity) {
        pipelineSettings.setFaceWidthIntensity(intensity);
        configSetting.setFaceWidthIntensity(intensity);
    }

    /**
     * The record is built inside runSafely as a FoundationConfig with the mode as its swigValue().
     * A null mode therefore fails only on the record side and is logged. resetHairConfig clears
     * this feature.
     */
    public synchronized void setFoundationIntensity(final int intensity, final UIColor color, final UIFoundationIntensityMode mode) {
        pipelineSettings.setFoundationIntensity(intensity, color, mode);

        runSafely(() -> applyFoundationIntensityConfig(intensity, color, mode));
    }

    /**
     * The record side writes the mouth-width slot. After setMouthWidthIntensity(20) then
     * setLipWidthIntensity(40), the record holds 40.
     */
    public synchronized void setLipWidthIntensity(final int intensity) {
        pipelineSettings.setLipWidthIntensity(intensity);
        configSetting.setMouthWidthIntensity(intensity);
    }

    public synchronized void setLipWrinkleIntensity(final int intensity) {
        pipelineSettings.setLipWrinkleIntensity(intensity);
        configSetting.setLipWrinkleIntensity(intensity);
    }

    public synchronized void setMouthHeightIntensity(final int intensity) {
        pipelineSettings.setMouthHeightIntensity(intensity);
        configSetting.setMouthHeightIntensity(intensity);
    }

    public synchronized void setMouthHeightLowerIntensity(final int intensity) {
        pipelineSettings.setMouthHeightLowerIntensity(intensity);
        configSetting.setMouthHeightLowerIntensity(intensity);
    }

    public synchronized void setMouthHeightUpperIntensity(final int intensity) {
        pipelineSettings.setMouthHeightUpperIntensity(intensity);
        configSetting.setMouthHeightUpperIntensity(intensity);
    }

    public synchronized void setNasolabialIntensity(final int intensity) {
        pipelineSettings.setNasolabialIntensity(intensity);
        configSetting.setNasolabialIntensity(intensity);
    }

    public synchronized void setNoseBridgeIntensity(final int intensity) {
        pipelineSettings.setNoseBridgeIntensity(intensity);
        configSetting.setNoseBridgeIntensity(intensity);
    }

    public synchronized void setNoseEnhancementIntensity(final int intensity) {
        pipelineSettings.setNoseEnhancementIntensity(intensity);
        configSetting.setNoseEnhancementIntensity(intensity);
    }

    public synchronized void setNoseLengthIntensity(final int intensity) {
        pipelineSettings.setNoseLengthIntensity(intensity);
        configSetting.setNoseLengthIntensity(intensity);
    }

    public synchronized void setNoseSizeIntensity(final int intensity) {
        pipelineSettings.setNoseSizeIntensity(intensity);
        configSetting.setNoseSizeIntensity(intensity);
    }

    public synchronized void setNoseTipIntensity(final int intensity) {
        pipelineSettings.setNoseTipIntensity(intensity);
        configSetting.setNoseTipIntensity(intensity);
    }

    public synchronized void setNoseTipWidthIntensity(final int intensity) {
        pipelineSettings.setNoseTipWidthIntensity(intensity);
        configSetting.setNoseTipWidthIntensity(intensity);
    }

    public synchronized void setNoseWingIntensity(final int intensity) {
        pipelineSettings.setNoseWingIntensity(intensity);
        configSetting.setNoseWingIntensity(intensity);
    }

    /**
     * The native call gets type.ordinal() and shimmerSetting.toNative(), in this method's own
     * parameter order; the record keeps the enum and the ShimmerSetting object. A null type or
     * shimmerSetting throws before the native write. resetBackgroundConfig clears this slot
     * together with the two-colors one.
     */
    public synchronized void setOneColorLipstickConfig(final int lipstick_id, final boolean is_glossy, final YMKPrimitiveData.LipstickEngineType type, @ColorInt final int rgba, final int gloss, final int priority, final int gloss_intensity, final MakeupLookSettings.ShimmerSetting shimmerSetting) {
        pipelineSettings.setOneColorLipstickConfig(lipstick_id, is_glossy, type.ordinal(), rgba, gloss, priority, gloss_intensity, shimmerSetting.toNative());

        runSafely(() -> applyLipstickConfig(lipstick_id, is_glossy, type, rgba, gloss, priority, gloss_intensity, shimmerSetting));
    }

    public synchronized void setPoreRemovalIntensity(final int intensity) {
        pipelineSettings.setPoreRemovalIntensity(intensity);
        configSetting.setPoreRemovalIntensity(intensity);

    }

    /**
     * clearAll sets this record field to null.
     */
    public synchronized void setEnableRedEyeRemoval(final boolean is_on) {
        pipelineSettings.setEnableRedEyeRemoval(is_on);
        configSetting.setEnableRedEyeRemoval(is_on);
    }

    public synchronized void setRednessRemovalIntensity(final int intensity) {
        pipelineSettings.setRednessRemovalIntensity(intensity);
        configSetting.setRednessRemovalIntensity(intensity);
    }

    public synchronized void setSkinSmoothIntensity(final int intensity) {
        pipelineSettings.setSkinSmoothIntensity(intensity);
        configSetting.setSkinSmoothIntensity(intensity);
    }

    public synchronized void setSmileIntensity(final int intensity) {
        pipelineSettings.setSmileIntensity(intensity);
        configSetting.setSmileIntensity(intensity);
    }

    public synchronized void setSparkleEyeIntensity(final int intensity) {
        pipelineSettings.setSparkleEyeIntensity(intensity);
        configSetting.setSparkleEyeIntensity(intensity);
    }

    public synchronized void setUnevenSkintoneIntensity(final int intensity) {
        pipelineSettings.setUnevenSkintoneIntensity(intensity);
        configSetting.setUnevenSkintoneIntensity(intensity);
    }

    public synchronized void setBrowPair( UIFaceBrow brow_l, UIFaceBrow brow_r) {
        // setBrowPair through setWigModelAnchor below are native only and change no record slot.
        pipelineSettings.setBrowPair( brow_l, brow_r);
    }

    public synchronized void setTransform( final UITransform transform) {
        // Passes the caller's object to the native side, whereas setWigTransform passes a new
        // UITransform built from its argument.
        pipelineSettings.setTransform( transform);
    }

    public synchronized void setSecondaryTransform(final UITransform transform) {
        pipelineSettings.setSecondaryTransform(transform);
    }

    public synchronized void setWarpedWigImageInfo( final UIWarpedWigImageInfo warped_wig_image_info) {
        pipelineSettings.setWarpedWigImageInfo( warped_wig_image_info);
    }

    public synchronized void setWigModelAnchor(UIWigModelAnchor wigModelAnchor) {
        pipelineSettings.setWigModelAnchor(wigModelAnchor);
    }

    /**
     * Writes the native mode, then stores only the mode's swigValue() in the record's mode-only
     * slot, leaving the rest of the eyebrow record as it is.
     */
    public synchronized void setEyebrowMode(UIEyebrowMode mode){
        pipelineSettings.setEyebrowMode(mode);

        runSafely(() -> applyEyebrowModeConfig(mode));
    }

    public synchronized void clearBlushConfig() {
        // Turns off the native blush flag and nulls the blush record.
        pipelineSettings.setBlushEnabled(false);
        configSetting.setBlushConfig(null);
    }

    public synchronized void resetEyeshadowConfig() {
        // Turns off the AlmeZa feature and nulls its record.
        pipelineSettings.setAlmeZaEnabled(false);
        configSetting.setAlmeZaConfig(null);
    }

    public synchronized void resetEyelinerConfig() {
        // Turns off the concealer feature and nulls its record.
        pipelineSettings.setConcealerEnabled(false);
        configSetting.setConcealerConfig(null);
    }

    public synchronized void resetBlushConfig() {
        // Turns off the double-eyelid feature and nulls its record.
        pipelineSettings.setDoubleEyelidEnabled(false);
        configSetting.setDoubleEyelidConfig(null);
    }

    public synchronized void resetLipstickConfig() {
        // The native side only clears the eyebrow enabled flag, while the record drops the eyebrow
        // config and both eyebrow tattoo slots.
        pipelineSettings.setEyebrowEnabled(false);
        configSetting.setEyebrowConfig(null);
        configSetting.setEyebrowTattooLeftConfig(null);
        configSetting.setEyebrowTattooRightConfig(null);
    }

    public synchronized void resetEyelashConfig() {
        // Turns off the native eyeliner flag and nulls the eyeliner record and both eyeliner
        // tattoo slots.
        pipelineSettings.setEyelinerEnabled(false);
        configSetting.setEyelinerConfig(null);
        configSetting.setEyelinerTattooLeftConfig(null);
        configSetting.setEyelinerTattooRightConfig(null);
    }

    public synchronized void resetFoundationConfig() {
        // Turns off the native eyelash flag and nulls the eyelash record and all four eyelash
        // tattoo slots.
        pipelineSettings.setEyelashEnabled(false);
        configSetting.setEyelashConfig(null);
        configSetting.setEyelashTattooLeftUpperConfig(null);
        configSetting.setEyelashTattooLeftLowerConfig(null);
        configSetting.setEyelashTattooRightUpperConfig(null);
        configSetting.setEyelashTattooRightLowerConfig(null);
    }

    public synchronized void resetBrowConfig() {
        // Turns off the PeltaRel feature and nulls its record. The aging intensity slot is cleared
        // only by clearAll.
        pipelineSettings.setPeltaRelEnabled(false);
        configSetting.setPeltaRelConfig(null);
    }

    public synchronized void resetEyeshadowTattooConfig() {
        // Turns off the native eyeshadow flag and nulls the eyeshadow record and both eyeshadow
        // tattoo slots.
        pipelineSettings.setEyeshadowEnabled(false);
        configSetting.setEyeshadowConfig(null);
        configSetting.setEyeshadowTattooLeftConfig(null);
        configSetting.setEyeshadowTattooRightConfig(null);
    }

    public synchronized void resetBackgroundConfig() {
        // Both lipstick record slots are nulled, since either setOneColorLipstickConfig or
        // setLipstickExtConfig may have filled one, while the native side has a single lipstick
        // flag.
        pipelineSettings.setLipstickEnabled(false);
        configSetting.setOneColorLipstickConfig(null);
        configSetting.setTwoColorsLipstickConfig(null);
    }

    public synchronized void resetLashConfig() {
        // Turns off face art and nulls its record.
        pipelineSettings.setFaceArtEnabled(false);
        configSetting.setFaceArtConfig(null);
    }

    public synchronized void resetLipArtConfig() {
        // Turns off face art layer 2 and nulls its record.
        pipelineSettings.setFaceArtLayer2Enabled(false);
        configSetting.setFaceArtLayer2Config(null);
    }

    public synchronized void resetNailConfig() {
        // Turns off the face contour pattern and nulls its record.
        pipelineSettings.setFaceContourPatternEnabled(false);
        configSetting.setFaceContourPatternConfig(null);
    }

    public synchronized void resetNailPolishConfig() {
        // Turns off the face widget and nulls its record.
        pipelineSettings.setFaceWidgetEnabled(false);
        configSetting.setFaceWidgetConfig(null);
    }

    public synchronized void resetHairConfig() {
        // Turns off foundation and nulls the FoundationConfig record.
        pipelineSettings.setFoundationEnabled(false);
        configSetting.setFoundationConfig(null);
    }

    public synchronized void resetPeltaRelConfig() {
        // Turns off the wig and nulls its record.
        pipelineSettings.setWigEnabled(false);
        configSetting.setWigConfig(null);
    }

    /**
     * Drops every feature from both copies, as the native clearAll does; the face data stays in
     * both. Clearing eyebrowConfig also clears eyebrowModeOnly.
     */
    public synchronized void clearAll() {
        // The native side clears in a single call; the record is then cleared one slot at a time.
        // A record field that is not listed here survives clearAll, so a feature added to
        // BeautifierSettings needs its own line below. applied and makeupState are left as they
        // are.
        pipelineSettings.clearAll();
        configSetting.setEyelashTattooLeftUpperConfig(null);
        configSetting.setEyelashTattooLeftLowerConfig(null);
        configSetting.setEyelashTattooRightUpperConfig(null);
        configSetting.setEyelashTattooRightLowerConfig(null);
        configSetting.setDarkCircleRemovalIntensity(null);
        configSetting.setRednessRemovalIntensity(null);
        configSetting.setUnevenSkintoneIntensity(null);
        configSetting.setPoreRemovalIntensity(null);
        configSetting.setSmileIntensity(null);
        configSetting.setMouthSizeIntensity(null);
        configSetting.setMouthWidthIntensity(null);
        configSetting.setMouthHeightIntensity(null);
        configSetting.setMouthHeightUpperIntensity(null);
        configSetting.setMouthHeightLowerIntensity(null);
        configSetting.setLipPeakIntensity(null);
        configSetting.setLipPlumperIntensity(null);
        configSetting.setLipWrinkleIntensity(null);
        // The mouth-open flag and, at the end, the input-edit-point flag are set to false rather
        // than null.
        configSetting.setMouthOpenConfig(false);
        configSetting.setForeheadLinesIntensity(null);
        configSetting.setEyeWrinkleIntensity(null);
        configSetting.setNasolabialIntensity(null);
        configSetting.setBlushConfig(null);
        configSetting.setFaceReshapeIntensity(null);
        configSetting.setFaceReshapeLeftIntensity(null);
        configSetting.setFaceReshapeRightIntensity(null);
        configSetting.setChinReshapeIntensity(null);
        configSetting.setChinReshapeLeftIntensity(null);
        configSetting.setChinReshapeRightIntensity(null);
        configSetting.setChinLengthIntensity(null);
        configSetting.setFaceWidthIntensity(null);
        configSetting.setAppleCheekIntensity(null);
        configSetting.setCheekbonesIntensity(null);
        configSetting.setJawIntensity(null);
        configSetting.setForeheadIntensity(null);
        configSetting.setEnableAutoSpotRemoval(null);
        // The anti-shine and PeltaRel aging slots are cleared here although no setter in this
        // class writes them.
        configSetting.setAntiShineIntensity(null);
        configSetting.setSkinSmoothIntensity(null);
        configSetting.setFoundationConfig(null);
        configSetting.setNoseEnhancementIntensity(null);
        configSetting.setNoseLengthIntensity(null);
        configSetting.setNoseSizeIntensity(null);
        configSetting.setNoseBridgeIntensity(null);
        configSetting.setNoseTipIntensity(null);
        configSetting.setNoseWingIntensity(null);
        configSetting.setNoseTipWidthIntensity(null);
        configSetting.setConcealerConfig(null);
        configSetting.setTeethWhiteningConfig(null);
        configSetting.setPeltaRelConfig(null);
        configSetting.setPeltaRelAgingIntensity(null);
        configSetting.setAlmeZaConfig(null);
        configSetting.setOneColorLipstickConfig(null);
        configSetting.setTwoColorsLipstickConfig(null);
        configSetting.setEyeshadowConfig(null);
        configSetting.setEyeshadowTattooLeftConfig(null);
        configSetting.setEyeshadowTattooRightConfig(null);
        configSetting.setEyelinerConfig(null);
        configSetting.setEyelinerTattooLeftConfig(null);
        configSetting.setEyelinerTattooRightConfig(null);
        configSetting.setEyelashConfig(null);
        configSetting.setEyeEnlargeIntensity(null);
        configSetting.setEyeEnlargeLeftIntensity(null);
        configSetting.setEyeEnlargeRightIntensity(null);
        configSetting.setEyeBagRemovalIntensity(null);
        configSetting.setEnableRedEyeRemoval(null);
        configSetting.setEyeWidthIntensity(null);
        configSetting.setEyeHeightIntensity(null);
        configSetting.setEyeDistanceIntensity(null);
        configSetting.setEyeSlantIntensity(null);
        configSetting.setSparkleEyeIntensity(null);
        configSetting.setDoubleEyelidConfig(null);
        configSetting.setEyebrowConfig(null);
        configSetting.setEyebrowTattooLeftConfig(null);
        configSetting.setEyebrowTattooRightConfig(null);
        configSetting.setFaceWidgetConfig(null);
        configSetting.setFaceContourPatternConfig(null);
        configSetting.setFaceArtConfig(null);
        configSetting.setFaceArtLayer2Config(null);
        configSetting.setWigConfig(null);
        configSetting.setInputEditPointValid(false);
    }

    public synchronized void markApplied() {
        // One-way: nothing here sets applied back to false.
        applied = true;
    }

    public synchronized int getEyeshadowIntensity() {
        // The getters from here on return what the native side holds, whatever configSetting says.
        return pipelineSettings.getEyeshadowIntensity();
    }

    public synchronized int getBlushIntensity() {
        return pipelineSettings.getBlushIntensity();
    }

    public synchronized int getLipstickIntensity() {
        return pipelineSettings.getLipstickIntensity();
    }

    public synchronized int getFoundationIntensity() {
        return pipelineSettings.getFoundationIntensity();
    }

    public synchronized int getConcealerIntensity() {
        return pipelineSettings.getConcealerIntensity();
    }

    public synchronized boolean isEyelinerSet() {
        return pipelineSettings.isEyelinerSet();
    }

    public synchronized boolean isBlushSet() {
        return pipelineSettings.isBlushSet();
    }

    public synchronized boolean isLipstickSet() {
        return pipelineSettings.isLipstickSet();
    }

    public synchronized boolean isWigEnabled() {
        return pipelineSettings.isWigEnabled();
    }

    // ---- wig transform, face model and brows (native only, like the brow pair above) ----

    /** A wig transform was set (setWigTransform/setTransform). */
    public synchronized boolean hasWigTransform() {
        // True when the native side holds a transform from setTransform, setWigTransform or
        // updateWigTransform.
        return pipelineSettings.getTransform() != null;
    }

    @Nullable
    public synchronized UIFaceModelCacheVector getWigModel() {
        // May be null, as annotated; callers must check before use.
        return pipelineSettings.getWigModel();
    }

    /** Copies the warped wig image info into out (left as is without one). */
    public synchronized void getWarpedWigImageInfo(UIWarpedWigImageInfo out) {
        // Only width, height and the two offsets are copied. out must be non-null whenever native
        // info exists.
        final UIWarpedWigImageInfo info = pipelineSettings.getWarpedWigImageInfo();
        if (info != null) {
            out.setWidth(info.getWidth());
            out.setHeight(info.getHeight());
            out.setOffsetX(info.getOffsetX());
            out.setOffsetY(info.getOffsetY());
        }
    }

    /** Copies the wig transform into out (left as is without one). */
    public synchronized void getWigTransform(UITransform out) {
        // Rotation, scale and both shifts are copied field by field into out, which must be
        // non-null whenever a transform exists.
        final UITransform transform = pipelineSettings.getTransform();
        if (transform != null) {
            out.setRotation(transform.getRotation());
            out.setScale(transform.getScale());
            out.setShiftX(transform.getShiftX());
            out.setShiftY(transform.getShiftY());
        }
    }

    /** Copies the wig model anchor into out (left as is without one). */
    public synchronized void getWigModelAnchor(UIWigModelAnchor out) {
        // The two eye centers and the two face shapes are copied into out.
        final UIWigModelAnchor anchor = pipelineSettings.getWigModelAnchor();
        if (anchor != null) {
            out.setLeftEyeCenter(anchor.getLeftEyeCenter());
            out.setLeftFaceShape(anchor.getLeftFaceShape());
            out.setRightEyeCenter(anchor.getRightEyeCenter());
            out.setRightFaceShape(anchor.getRightFaceShape());
        }
    }

    public synchronized void setWigTransform(UITransform transform) {
        // Passes a new UITransform built from the argument rather than the caller's object.
        pipelineSettings.setTransform(new UITransform(transform));
    }

    /** Without a transform of its own yet, the wig takes the one its wig config was set with. */
    public synchronized void updateWigTransform() {
        // Acts only when no transform is set yet and the wig config carried one. In every other
        // case nothing changes, so a transform already set is never replaced here.
        if (pipelineSettings.getTransform() == null && pipelineSettings.getWigConfigTransform() != null) {
            pipelineSettings.setTransform(new UITransform(pipelineSettings.getWigConfigTransform()));
        }
    }

    public synchronized void setWigTransformChanged(boolean changed) {
        // Native only.
        pipelineSettings.setWigTransformChanged(changed);
    }

    public synchronized boolean hasFaceModel() {
        return pipelineSettings.hasFaceModel();
    }

    public synchronized void setFaceModel(UIFaceRect rect, int mode, UIColorVector colors,
                                          UIFaceModelCacheVector secondaryCache, UIFaceModelCacheVector primaryCache) {
        // The getters below read this data back by index: 0 is rect, 1 mode, 2 colors, 3
        // secondaryCache and 4 primaryCache. That order and those indices have to stay matched.
        pipelineSettings.setFaceModel(rect, mode, colors, secondaryCache, primaryCache);
    }

    public synchronized UIFaceRect getFaceModelRect() {
        // The casts here and below pass a null through unchanged but throw ClassCastException if
        // the slot holds another type.
        return (UIFaceRect) pipelineSettings.getFaceModelArg(0);
    }

    public synchronized int getFaceModelMode() {
        final Object mode = pipelineSettings.getFaceModelArg(1);
        // A missing mode reads as 0; otherwise the Object is cast to Integer and unboxed.
        return mode != null ? (Integer) mode : 0;
    }

    public synchronized UIColorVector getFaceModelColors() {
        return (UIColorVector) pipelineSettings.getFaceModelArg(2);
    }

    public synchronized UIFaceModelCacheVector getFaceModelSecondaryCache() {
        return (UIFaceModelCacheVector) pipelineSettings.getFaceModelArg(3);
    }

    public synchronized UIFaceModelCacheVector getFaceModelPrimaryCache() {
        return (UIFaceModelCacheVector) pipelineSettings.getFaceModelArg(4);
    }

    public synchronized boolean hasBrows() {
        // Reports the native eyebrow feature flag, the same flag resetLipstickConfig turns off.
        return pipelineSettings.isEyebrowEnabled();
    }

    /** Copies the brows into left and right. */
    public synchronized void getBrows(UIFaceBrow left, UIFaceBrow right) {
        // The native query fills the two objects passed in; nothing is returned.
        pipelineSettings.queryEyebrows(left, right);
    }

    public synchronized void setBrows(UIFaceBrow left, UIFaceBrow right) {
        // Same native call as setBrowPair, with no record change.
        pipelineSettings.setBrowPair(left, right);
    }

    /** The face data as configFaceData writes it. */
    public synchronized void setFaceData(UIFaceRect faceRect, UIFaceAlignmentData alignmentData,
                                         @Nullable UIEyebrow3dEditPoints leftEditPoints, @Nullable UIEyebrow3dEditPoints rightEditPoints) {
        // Java monitors are reentrant, so calling the synchronized configFaceData while holding
        // the lock does not block, and the debug logging, flag check and record step all run.
        configFaceData(faceRect, alignmentData, leftEditPoints, rightEditPoints);
    }

    public synchronized UIEyebrow3dEditPoints getLeftEyebrow3dEditPoints() {
        return pipelineSettings.getLeftEyebrow3dEditPoints();
    }

    public synchronized UIEyebrow3dEditPoints getRightEyebrow3dEditPoints() {
        return pipelineSettings.getRightEyebrow3dEditPoints();
    }

    /** The makeup settings this engine setting was made from; null when not known. */
    @Nullable
    public synchronized MakeupLookSettings getMakeupState() {
        // Returns the stored object itself, so changes made by the caller affect this setting;
        // setMakeupState is the one that stores a new instance.
        return makeupState;
    }

    public synchronized void setMakeupState(@Nullable MakeupLookSettings state) {
        // Null clears the state; otherwise a new MakeupLookSettings built from state is stored in
        // place of the caller's object.
        makeupState = state != null ? new MakeupLookSettings(state) : null;
    }

    public synchronized boolean isPeltaRelEnabled() {
        return pipelineSettings.isPeltaRelEnabled();
    }

    public synchronized boolean isLashEnabled() {
        return pipelineSettings.isLashEnabled();
    }

    public synchronized UIColorVector getColorVector() {
        return pipelineSettings.getColorVector();
    }

    public synchronized int getEyebrowIntensity() {
        return pipelineSettings.getEyebrowIntensity();
    }

    public synchronized UIFaceModelCacheVector getFaceModelCacheVector() {
        return pipelineSettings.getFaceModelCacheVector();
    }

    public synchronized UIFaceModelCacheVector getFaceModelCacheVectorAlt() {
        return pipelineSettings.getFaceModelCacheVectorAlt();
    }

    public synchronized int getPeltaRelIntensity() {
        return pipelineSettings.getPeltaRelIntensity();
    }

    public synchronized int getNailPolishIntensity() {
        return pipelineSettings.getNailPolishIntensity();
    }

    public synchronized int getTattooIntensity() {
        return pipelineSettings.getTattooIntensity();
    }

    public synchronized int getHairIntensity() {
        return pipelineSettings.getHairIntensity();
    }

    public synchronized int getFaceIntensity() {
        return pipelineSettings.getFaceIntensity();
    }

    public synchronized int getBrowIntensity() {
        return pipelineSettings.getBrowIntensity();
    }

    public synchronized int getBackgroundIntensity() {
        return pipelineSettings.getBackgroundIntensity();
    }

    public synchronized int getWigIntensity() {
        return pipelineSettings.getWigIntensity();
    }

    public synchronized UIEyebrowMode getEyebrowMode() {
        return pipelineSettings.getEyebrowMode();
    }

    public synchronized int getEyeshadowTattooIntensity() {
        return pipelineSettings.getEyeshadowTattooIntensity();
    }

    public synchronized int getEyelinerTattooIntensity() {
        return pipelineSettings.getEyelinerTattooIntensity();
    }

    public synchronized int getEyelashIntensity() {
        return pipelineSettings.getEyelashIntensity();
    }

    public synchronized int getAlmeZaIntensity(){
        return pipelineSettings.getAlmeZaIntensity();
    }

    public synchronized int getDoubleEyelidIntensity() {
        return pipelineSettings.getDoubleEyelidIntensity();
    }

    public synchronized int getLipArtIntensity() {
        return pipelineSettings.getLipArtIntensity();
    }

    public synchronized int getNailIntensity() {
        return pipelineSettings.getNailIntensity();
    }

    public synchronized int getSmileIntensity() {
        return pipelineSettings.getSmileIntensity();
    }

    public synchronized int getTeethWhiteningIntensity() {
        return pipelineSettings.getTeethWhiteningIntensity();
    }

    public synchronized int getNoseIntensity() {
        return pipelineSettings.getNoseIntensity();
    }

    public synchronized int getAppleCheekIntensity() {
        return pipelineSettings.getAppleCheekIntensity();
    }

    public synchronized int getCheekbonesIntensity() {
        return pipelineSettings.getCheekbonesIntensity();
    }

    public synchronized int getChinLengthIntensity() {
        return pipelineSettings.getChinLengthIntensity();
    }

    public synchronized int getChinReshapeIntensity() {
        return pipelineSettings.getChinReshapeIntensity();
    }

    public synchronized int getChinReshapeLeftIntensity() {
        return pipelineSettings.getChinReshapeLeftIntensity();
    }

    public synchronized int getChinReshapeRightIntensity() {
        return pipelineSettings.getChinReshapeRightIntensity();
    }

    public synchronized int getEyeDistanceIntensity() {
        return pipelineSettings.getEyeDistanceIntensity();
    }

    public synchronized int getEyeEnlargeIntensity() {
        return pipelineSettings.getEyeEnlargeIntensity();
    }

    public synchronized int getEyeEnlargeLeftIntensity() {
        return pipelineSettings.getEyeEnlargeLeftIntensity();
    }

    public synchronized int getEyeEnlargeRightIntensity() {
        return pipelineSettings.getEyeEnlargeRightIntensity();
    }

    public synchronized int getEyeSlantIntensity() {
        return pipelineSettings.getEyeSlantIntensity();
    }

    public synchronized int getFaceReshapeIntensity() {
        return pipelineSettings.getFaceReshapeIntensity();
    }

    public synchronized int getFaceReshapeLeftIntensity() {
        return pipelineSettings.getFaceReshapeLeftIntensity();
    }

    public synchronized int getFaceReshapeRightIntensity() {
        return pipelineSettings.getFaceReshapeRightIntensity();
    }

    public synchronized int getLipPeakIntensity() {
        return pipelineSettings.getLipPeakIntensity();
    }

    public synchronized int getLipPlumperFullnessIntensity() {
        return pipelineSettings.getLipPlumperFullnessIntensity();
    }

    public synchronized int getLipPlumperWrinklessIntensity() {
        return pipelineSettings.getLipPlumperWrinklessIntensity();
    }

    public synchronized int getMouthHeightIntensity() {
        return pipelineSettings.getMouthHeightIntensity();
    }

    public synchronized int getMouthHeightLowerIntensity() {
        return pipelineSettings.getMouthHeightLowerIntensity();
    }

    public synchronized int getMouthHeightUpperIntensity() {
        return pipelineSettings.getMouthHeightUpperIntensity();
    }

    public synchronized int getMouthSizeIntensity() {
        return pipelineSettings.getMouthSizeIntensity();
    }

    public synchronized int getMouthWidthIntensity() {
        return pipelineSettings.getMouthWidthIntensity();
    }

    public synchronized int getNoseBridgeIntensity() {
        return pipelineSettings.getNoseBridgeIntensity();
    }

    public synchronized int getNoseSizeIntensity() {
        return pipelineSettings.getNoseSizeIntensity();
    }

    public synchronized int getNoseTipIntensity() {
        return pipelineSettings.getNoseTipIntensity();
    }

    public synchronized int getNoseWidthIntensity() {
        return pipelineSettings.getNoseWidthIntensity();
    }

    public synchronized int getNoseWingIntensity() {
        return pipelineSettings.getNoseWingIntensity();
    }

    public synchronized int getEyeWidthIntensity() {
        return pipelineSettings.getEyeWidthIntensity();
    }

    public synchronized int getEyeHeightIntensity() {
        return pipelineSettings.getEyeHeightIntensity();
    }

    public synchronized int getChinIntensity() {
        return pipelineSettings.getChinIntensity();
    }

    public synchronized int getFaceWidthIntensity() {
        return pipelineSettings.getFaceWidthIntensity();
    }

    public synchronized int getJawIntensity() {
        return pipelineSettings.getJawIntensity();
    }

    public synchronized int getForeheadIntensity() {
        return pipelineSettings.getForeheadIntensity();
    }

    public synchronized int getEyeSizeIntensity() {
        return pipelineSettings.getEyeSizeIntensity();
    }

    public synchronized int getCheekIntensity() {
        return pipelineSettings.getCheekIntensity();
    }

    public synchronized int getLipHeightIntensity() {
        return pipelineSettings.getLipHeightIntensity();
    }

    public synchronized int getLipWidthIntensity() {
        return pipelineSettings.getLipWidthIntensity();
    }

    public synchronized int getNoseLengthIntensity() {
        return pipelineSettings.getNoseLengthIntensity();
    }

    public synchronized UIVenusPipelineSettings getPipelineSettings() {
        // Returns the live native object. Calls made on it skip configSetting, and this instance's
        // lock is held only while returning it.
        return pipelineSettings;
    }

    public synchronized int getEyeSizeRangeIntensity() {
        return pipelineSettings.getEyeSizeRangeIntensity();
    }

    public synchronized int getFaceRectCount() {
        // Face-rect count and flags come from the native side; configFaceData is where they get
        // written.
        return pipelineSettings.getFaceRectCount();
    }

    public synchronized boolean isFaceRectSet() {
        return pipelineSettings.isFaceRectSet();
    }

    public synchronized boolean isFaceAlignmentSet() {
        return pipelineSettings.isFaceAlignmentSet();
    }

    public synchronized boolean isEyeShadowSet() {
        return pipelineSettings.isEyeShadowSet();
    }

    public synchronized VN_MakeupCacheMode getMakeupCacheMode() {
        return pipelineSettings.getMakeupCacheMode();
    }

    public synchronized UIEyebrow3dEditPoints getEyebrow3dEditPoints() {
        return pipelineSettings.getEyebrow3dEditPoints();
    }


    public synchronized UIEyebrow3dEditPoints getEyebrow3dEditPointsAlt() {
        return pipelineSettings.getEyebrow3dEditPointsAlt();
    }

    public synchronized UIFaceRect getFaceRect() {
        return pipelineSettings.getFaceRect();
    }

    public synchronized UIFaceAlignmentData getFaceAlignmentData() {
        return pipelineSettings.getFaceAlignmentData();
    }

    public synchronized UIFaceModelCacheVector getPeltaRelColors() {
        return pipelineSettings.getPeltaRelColors();
    }

    private void applyFaceConfig(final UIFaceRect faceRect, final UIFaceAlignmentData alignmentData, final UIEyebrow3dEditPoints leftEditPoints, final UIEyebrow3dEditPoints rightEditPoints) {
        // Packs the four face-data arguments, null edit points included, into one FaceDataConfig
        // that replaces the previous record.
        configSetting.setFaceDataConfig(new FaceDataConfig(faceRect, alignmentData, leftEditPoints, rightEditPoints));
    }

    private void applyNailConfig(final UIFaceModelCacheVector stFaceModelInfo, final UIIntPointVector vNailPoly, final UIFaceTattooColorVector fColor, final UIBoolVector uVec) {
        // Each native vector is wrapped in its config type before being stored in the face-widget
        // slot.
        configSetting.setFaceWidgetConfig(new FaceWidgetConfig(new FaceModelCacheList(stFaceModelInfo), new IntPointVectorConfig(vNailPoly), new FaceTattooColorList(fColor), new BoolVectorConfig(uVec)));
    }

    private void applyFoundationConfig(final int skin_id, final int mask_index, final UIColorVector fm, final UIFaceModelCacheVector faceModelInfoForeground, final UIFaceModelCacheVector faceModelInfoBackground) {
        // Builds the AlmeZaConfig for setAlmeZaConfig, with the colors and both face model vectors
        // wrapped.
        configSetting.setAlmeZaConfig(new AlmeZaConfig(skin_id, mask_index, new ColorVectorConfig(fm), new FaceModelCacheList(faceModelInfoForeground), new FaceModelCacheList(faceModelInfoBackground)));
    }

    private void applyEyelinerConfig(final int eye_id, final UIColor color, final UIFaceModelCacheVector faceModelInfo, final UIModelEyeRect eyeRect) {
        // Fills the double-eyelid slot, with the color as RgbColor and the eye rect as
        // ModelEyeRect.
        configSetting.setDoubleEyelidConfig(new DoubleEyelidConfig(eye_id, new RgbColor(color), new FaceModelCacheList(faceModelInfo), new ModelEyeRect(eyeRect)));
    }

    private void applyBlushConfig(final int color_id, final UIColor color) {
        // Fills the concealer slot.
        configSetting.setConcealerConfig(new ConcealerConfig(color_id, new RgbColor(color)));
    }

    private void applyLipstickExtConfig(final int lipstick_id, final int color_id, final int shimmer_id, final boolean is_glossy, final YMKPrimitiveData.LipstickEngineType type, final boolean glossy_matte, final int rgba, final int shimmer_rgba, final int gloss, final int gloss_intensity, final int priority, final int finishIntensity, final int finishIntensity2, final MakeupLookSettings.ShimmerSetting shimmer_setting) {
        // Fills the two-colors lipstick slot, with arguments in this method's order, not the
        // native call's.
        configSetting.setTwoColorsLipstickConfig(new TwoColorsLipstickConfig(lipstick_id, color_id, shimmer_id, is_glossy, type, glossy_matte, rgba, shimmer_rgba, gloss, gloss_intensity, priority, finishIntensity, finishIntensity2, shimmer_setting));
    }

    private void applyTeethWhiteningConfig(final boolean is_enabled, final int intensity) {
        configSetting.setTeethWhiteningConfig(new TeethWhiteningConfig(is_enabled, intensity));
    }

    private void applyEyeshadowConfig(final int color_id, final UIColor color, final String ext_jsonstr, final String ext_name_jsonstr, final boolean ext_is_overwrite) {
        // Fills the blush slot.
        configSetting.setBlushConfig(new BlushConfig(color_id, new RgbColor(color), ext_jsonstr, ext_name_jsonstr, ext_is_overwrite));
    }

    private void applyEyeshadowSetConfig(final UIIntVector maskIds, final UIColorVector ids, final UIIntVector index, final UIFaceModelCacheVector faceModelInfo, final UIModelEyeRect eyeShadowParam, final UIIntVector metaIds, final int intensity) {
        // Fills the eyeshadow slot; intensity is stored as given.
        configSetting.setEyeshadowConfig(new EyeshadowConfig(new IntVector(maskIds), new ColorVectorConfig(ids), new IntVector(index), new FaceModelCacheList(faceModelInfo), new ModelEyeRect(eyeShadowParam), new IntVector(metaIds), intensity));
    }

    private void applyEyelinerConfigIndexed(final int color_id, final UIColor color, final UIFaceModelCacheVector faceModelInfo, final UIModelEyeRect modelEyerWingParam, final int intensity) {
        // Fills the eyeliner slot.
        configSetting.setEyelinerConfig(new EyelinerConfig(color_id, new RgbColor(color), new FaceModelCacheList(faceModelInfo), new ModelEyeRect(modelEyerWingParam), intensity));
    }

    private void applyEyebrowConfig(
            final int iMaskId,
            final int iMaskColorIndex,
            final UIColor sUIMakeupColor,
            final UIFaceModelCacheVector stFaceModelInfo,
            final UIModelBrowEngineRect sUIModelBrowEngineRectLeft,
            final UIModelBrowEngineRect sUIModelBrowEngineRectRight,
            final UIModelBrowEngineRect sUIModelBrowEngineTailRectLeft,
            final UIModelBrowEngineRect sUIModelBrowEngineTailRectRight,
            final UIModelBrowEngineRect sUIModelBrowEngineFrontRect,
            final UIEyebrowMode uiEyebrowMode,
            final int fIntensity,
            final UIFaceBrow sLeftWaistLeftBrowParam,
            final UIFaceBrow sLeftWaistRightBrowParam,
            final int iBrowThickness,
            final int iBrowLength,
            final int iBrowAngle,
            final int iBrowVOffset,
            final int iBrowSharpness,
            final int iTailWidthHorizontal,
            final int iTailWidthVertical,
            final int iMedianGapHorizontal,
            final boolean bIsHorizon,
            final boolean bIsSymmetric,
            final boolean bIsDyeHigh) {
        // The record takes the 24 values in the setter's order; only the mode is converted,
        // through swigValue(), and the rects and brows are wrapped.
        configSetting.setEyebrowConfig(
                new EyebrowConfig(
                        iMaskId,
                        iMaskColorIndex,
                        new RgbColor(sUIMakeupColor),
                        new FaceModelCacheList(stFaceModelInfo),
                        new ModelBrowEngineRect(sUIModelBrowEngineRectLeft),
                        new ModelBrowEngineRect(sUIModelBrowEngineRectRight),
                        new ModelBrowEngineRect(sUIModelBrowEngineTailRectLeft),
                        new ModelBrowEngineRect(sUIModelBrowEngineTailRectRight),
                        new ModelBrowEngineRect(sUIModelBrowEngineFrontRect),
                        uiEyebrowMode.swigValue(),
                        fIntensity,
                        new FaceBrow(sLeftWaistLeftBrowParam),
                        new FaceBrow(sLeftWaistRightBrowParam),
                        iBrowThickness,
                        iBrowLength,
                        iBrowAngle,
                        iBrowVOffset,
                        iBrowSharpness,
                        iTailWidthHorizontal,
                        iTailWidthVertical,
                        iMedianGapHorizontal,
                        bIsHorizon,
                        bIsSymmetric,
                        bIsDyeHigh));
    }


    private void applyEyelinerTattooLeftConfig(final int id, final int intensity, final UIFaceModelCacheVector stFaceModelInfo, final UIModelEyeRect sEyerWingParam) {
        // The two eyeliner tattoo helpers differ only in the slot they fill.
        configSetting.setEyelinerTattooLeftConfig(new TattooConfig(id, intensity, new FaceModelCacheList(stFaceModelInfo), new ModelEyeRect(sEyerWingParam)));
    }

    private void applyEyelinerTattooRightConfig(final int id, final int intensity, final UIFaceModelCacheVector stFaceModelInfo, final UIModelEyeRect sEyerWingParam) {
        configSetting.setEyelinerTattooRightConfig(new TattooConfig(id, intensity, new FaceModelCacheList(stFaceModelInfo), new ModelEyeRect(sEyerWingParam)));
    }

    private void applyEyeshadowTattooLeftConfig(final int id, final int intensity, final UIFaceModelCacheVector stFaceModelInfo, final UIModelEyeRect sEyerWingParam) {
        // The two eyeshadow tattoo helpers differ only in the slot they fill.
        configSetting.setEyeshadowTattooLeftConfig(new EyeshadowTattooExtConfig(id, intensity, new FaceModelCacheList(stFaceModelInfo), new ModelEyeRect(sEyerWingParam)));
    }

    private void applyEyeshadowTattooRightConfig(final int id, final int intensity, final UIFaceModelCacheVector stFaceModelInfo, final UIModelEyeRect sEyerWingParam) {
        configSetting.setEyeshadowTattooRightConfig(new EyeshadowTattooExtConfig(id, intensity, new FaceModelCacheList(stFaceModelInfo), new ModelEyeRect(sEyerWingParam)));
    }

    private void applyEyelashTattooLeftUpperConfig(final int id, final int intensity, final UIFaceModelCacheVector stFaceModelInfo, final UIModelEyeRect sEyerWingParam) {
        // The four eyelash tattoo helpers differ only in the slot they fill.
        configSetting.setEyelashTattooLeftUpperConfig(new TattooBlendConfig(id, intensity, new FaceModelCacheList(stFaceModelInfo), new ModelEyeRect(sEyerWingParam)));
    }

    private void applyEyelashTattooLeftLowerConfig(final int id, final int intensity, final UIFaceModelCacheVector stFaceModelInfo, final UIModelEyeRect sEyerWingParam) {
        configSetting.setEyelashTattooLeftLowerConfig(new TattooBlendConfig(id, intensity, new FaceModelCacheList(stFaceModelInfo), new ModelEyeRect(sEyerWingParam)));
    }

    private void applyEyelashTattooRightUpperConfig(final int id, final int intensity, final UIFaceModelCacheVector stFaceModelInfo, final UIModelEyeRect sEyerWingParam) {
        configSetting.setEyelashTattooRightUpperConfig(new TattooBlendConfig(id, intensity, new FaceModelCacheList(stFaceModelInfo), new ModelEyeRect(sEyerWingParam)));
    }

    private void applyEyelashTattooRightLowerConfig(final int id, final int intensity, final UIFaceModelCacheVector stFaceModelInfo, final UIModelEyeRect sEyerWingParam) {
        configSetting.setEyelashTattooRightLowerConfig(new TattooBlendConfig(id, intensity, new FaceModelCacheList(stFaceModelInfo), new ModelEyeRect(sEyerWingParam)));
    }

    private void applyLashConfig(final int id, final UIColor rgb, final UIFaceModelCacheVector stFaceModelInfo, final UIModelEyeRect sEyerWingParam, final int intensity) {
        // Fills the eyelash slot, with the color as RgbColor.
        configSetting.setEyelashConfig(new EyelashConfig(id, new RgbColor(rgb), new FaceModelCacheList(stFaceModelInfo), new ModelEyeRect(sEyerWingParam), intensity));
    }

    private void applyEyeConfigLeft(final int id, final int intensity, final UIFaceModelCacheVector stFaceModelInfo, final UIModelEyeRect sEyerWingParam) {
        // The two eyebrow tattoo helpers differ only in the slot they fill.
        configSetting.setEyebrowTattooLeftConfig(new TattooOverlayConfig(id, intensity, new FaceModelCacheList(stFaceModelInfo), new ModelEyeRect(sEyerWingParam)));
    }

    private void applyEyeConfigRight(final int id, final int intensity, final UIFaceModelCacheVector stFaceModelInfo, final UIModelEyeRect sEyerWingParam) {
        configSetting.setEyebrowTattooRightConfig(new TattooOverlayConfig(id, intensity, new FaceModelCacheList(stFaceModelInfo), new ModelEyeRect(sEyerWingParam)));
    }

    private void applyNailPolishConfig(final UIFaceModelCacheVector stFaceModelInfo, final UIIntPointVector vNailPoly, final UIFaceTattooColorVector fColor, final UIBoolVector uVec) {
        // Fills the face-art slot.
        configSetting.setFaceArtConfig(new FaceArtConfig(new FaceModelCacheList(stFaceModelInfo), new IntPointVectorConfig(vNailPoly), new FaceTattooColorList(fColor), new BoolVectorConfig(uVec)));
    }

    private void applyTattooConfig(final UIFaceModelCacheVector stFaceModelInfo, final UIIntPointVector vNailPoly, final UIFaceTattooColorVector fColor) {
        // Fills the face-art layer 2 slot.
        configSetting.setFaceArtLayer2Config(new FaceArtLayer2Config(new FaceModelCacheList(stFaceModelInfo), new IntPointVectorConfig(vNailPoly), new FaceTattooColorList(fColor)));
    }

    private void applyHairConfig(final int pattern, final UIIntVector maskIds, final UIIntVector index, final UIColorVector ids, final UIIntVector metaIds, final UIFaceModelCacheVector faceModelInfo, final UIIntPointVector facepoint, final UIBoolVector uvec) {
        // Fills the contour-pattern slot.
        configSetting.setFaceContourPatternConfig(new FaceContourPatternConfig(pattern, new IntVector(maskIds), new IntVector(index), new ColorVectorConfig(ids), new IntVector(metaIds), new FaceModelCacheList(faceModelInfo), new IntPointVectorConfig(facepoint), new BoolVectorConfig(uvec)));
    }

    private void applyPeltaRelConfig(final UIIntVector peltaRelIndices, final UIIntVector peltaRelWeightSet, final UIColorVector peltaRelColorSet, final UIPeltaRelMode peltaRelMode, final float shine, final float contrast, final UIFaceModelCacheVector faceModelInfo, final boolean bOKeepOriginal, final float fOriginal, final float fDyed, final float fShading, final float fGloss, final int blurRadius) {
        // Fills the PeltaRel slot, with the mode as swigValue() and the three vectors wrapped.
        configSetting.setPeltaRelConfig(new PeltaRelConfig(new IntVector(peltaRelIndices), new IntVector(peltaRelWeightSet), new ColorVectorConfig(peltaRelColorSet), peltaRelMode.swigValue(), shine, contrast, new FaceModelCacheList(faceModelInfo), bOKeepOriginal, fOriginal, fDyed, fShading, fGloss, blurRadius));
    }

    private void applyWigConfig(final boolean bFlipHair,
                                final boolean bFlipBang, final boolean bFlipBeard, final boolean bFlipHat, final boolean bFlipAcc, final UITransform sTransform, final UIWigColor sWigColor, final UIFaceModelCacheVector stFaceModelInfo, final int iHueShift, final int iSaturationShift, final UIWigModelAnchor emWigModelAnchor, final UIWigColoringMode emWigColoringMode, final boolean bNeedFitFaceContour) {
        // Fills the wig slot, with the coloring mode as swigValue() and the anchor wrapped as
        // WigModelAnchorConfig.
        configSetting.setWigConfig(new WigConfig(bFlipHair, bFlipBang, bFlipBeard, bFlipHat, bFlipAcc, new TransformConfig(sTransform), new WigColor(sWigColor), new FaceModelCacheList(stFaceModelInfo), iHueShift, iSaturationShift, new WigModelAnchorConfig(emWigModelAnchor), emWigColoringMode.swigValue(), bNeedFitFaceContour));
    }

    private void applyFoundationIntensityConfig(final int intensity, final UIColor color, final UIFoundationIntensityMode mode) {
        // Fills the foundation slot, with the color as RgbColor and the mode as swigValue().
        configSetting.setFoundationConfig(new FoundationConfig(intensity, new RgbColor(color), mode.swigValue()));
    }

    private void applyLipstickConfig(final int lipstick_id, final boolean is_glossy, final YMKPrimitiveData.LipstickEngineType type, final int rgb, final int gloss, final int priority, final int gloss_intensity, final MakeupLookSettings.ShimmerSetting shimmerSetting) {
        // Keeps the enum type and the ShimmerSetting object as they are, unlike the native call.
        configSetting.setOneColorLipstickConfig(new OneColorLipstickConfig(lipstick_id, is_glossy, type, rgb, gloss, priority, gloss_intensity, shimmerSetting));
    }

    private void applyEyebrowModeConfig(final UIEyebrowMode mode) {
        // Writes only the mode-only slot; the full eyebrow record is left as it is.
        configSetting.setEyebrowModeOnly(mode.swigValue());
    }

    /**
     * Catches every Throwable, Errors included, logs it with the tag and message, and returns
     * normally, so a setter finishes even when its record step failed. It is not synchronized
     * itself; when called from the setters it runs under their lock.
     */
    public final void runSafely(@NonNull Runnable task) {
        try {
            task.run();
        } catch(Throwable err) {
            Log.errorThrowable("BeautifierSetting", "set up config failed", err);
        }
    }

    @Override
    public synchronized void finalize() throws Throwable {
        try {
            if (debugMode && !applied) {
                Log.debugThrowable("BeautifierSetting", "finalize, setting=" + this, new NotAnError());
            }
        } catch (Throwable ignore) {

        }

        super.finalize();
    }
}
