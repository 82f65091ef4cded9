/*
 * Keeps the inputs of one photo makeup render in three string-keyed maps and a group of struct
 * fields. Each feature setter packs its arguments into one Object array in parameter order, and
 * typed getters read fixed positions of that array. Reshape and skin values go into an int map and
 * switches go into a boolean map, and both read back a default when a key is absent. Several
 * setter and getter names share one key, so the last write to a key wins. Face data, brows,
 * transforms and guard vectors are held by reference in their own fields.
 */
package com.torletro.youcammakeup.jniproxy;

import java.util.HashMap;
import java.util.Map;

/**
 * Everything the photo makeup engine needs for one GetMakeupImage call: the face data, one entry
 * per makeup feature (its arguments as given) and the reshape and skin intensities. The engine
 * reads it; this object only carries the values. A feature's setter stores its entry, its
 * setXEnabled(false) drops it; the getters read the entries back.
 */
public class UIVenusPipelineSettings {
    /**
     * Feature key to its arguments in setter parameter order. Getters read fixed indices, so
     * reordering a setter's parameters shifts every index read from that entry.
     */
    private final Map<String, Object[]> features = new HashMap<>();
    /**
     * Values for the reshape and skin keys; a key never set reads as 0 through intensity.
     */
    private final Map<String, Integer> intensities = new HashMap<>();
    /**
     * Boolean switches by key; an absent key reads as false.
     */
    private final Map<String, Boolean> flags = new HashMap<>();
    /**
     * These four are set together by setFaceData and held by reference; null means that part of
     * the face data is absent.
     */
    private UIFaceRect faceRect;
    private UIFaceAlignmentData faceAlignmentData;
    private UIEyebrow3dEditPoints leftEyebrow3dEditPoints;
    private UIEyebrow3dEditPoints rightEyebrow3dEditPoints;
    private UIFaceBrow leftBrow;
    private UIFaceBrow rightBrow;
    private UITransform transform;
    private UITransform secondaryTransform;
    private UIWarpedWigImageInfo warpedWigImageInfo;
    private UIWigModelAnchor wigModelAnchor;
    private UIEyebrowMode eyebrowMode;
    private VN_MakeupCacheMode makeupCacheMode;
    /**
     * Null until setGuardVectors runs; the query methods read it by fixed index.
     */
    private UIIntPointVector[] guardVectors;
    private UIColor skinGuardColor;
    private UITransform brushTransform;

    public UIVenusPipelineSettings() {
    }

    /**
     * Copies every entry; the structs inside are shared with other, as the engine treats them as
     * read-only input.
     */
    public UIVenusPipelineSettings(UIVenusPipelineSettings other) {
        // putAll copies the map entries but shares the argument arrays. A setter on either object
        // puts a new array and enable only removes, so a later change to one object's entries does
        // not show in the other.
        features.putAll(other.features);
        intensities.putAll(other.intensities);
        flags.putAll(other.flags);
        faceRect = other.faceRect;
        faceAlignmentData = other.faceAlignmentData;
        leftEyebrow3dEditPoints = other.leftEyebrow3dEditPoints;
        rightEyebrow3dEditPoints = other.rightEyebrow3dEditPoints;
        leftBrow = other.leftBrow;
        rightBrow = other.rightBrow;
        transform = other.transform;
        secondaryTransform = other.secondaryTransform;
        warpedWigImageInfo = other.warpedWigImageInfo;
        wigModelAnchor = other.wigModelAnchor;
        eyebrowMode = other.eyebrowMode;
        makeupCacheMode = other.makeupCacheMode;
        guardVectors = other.guardVectors;
        skinGuardColor = other.skinGuardColor;
        brushTransform = other.brushTransform;
    }

    /**
     * Returns 0 for null, and otherwise the identity hash code, which stays the same for this
     * object's life.
     */
    public static long getNativePointer(UIVenusPipelineSettings settings) {
        return settings == null ? 0 : System.identityHashCode(settings);
    }

    /**
     * Empty: these settings hold only Java fields and references, so there is nothing to release.
     */
    public void delete() {
    }

    /**
     * Varargs packs the arguments into a fresh array, and put replaces any earlier entry for the
     * name. The latest setter for a key therefore decides every value of that feature.
     */
    private void feature(String name, Object... args) {
        features.put(name, args);
    }

    /**
     * Reads one argument as an int. It gives 0 when the feature is unset, the value itself for an
     * Integer, the first element of a non-empty UIIntVector, and 0 for anything else, including a
     * Boolean. With eyeshadow set from intensities [30, 70], index 0 gives 30. An index past the
     * entry's length throws ArrayIndexOutOfBoundsException.
     */
    private int intArg(String name, int index) {
        final Object[] args = features.get(name);
        if (args == null) return 0;
        final Object value = args[index];
        if (value instanceof Integer) return (Integer) value;
        if (value instanceof UIIntVector && !((UIIntVector) value).isEmpty()) return ((UIIntVector) value).get(0);
        return 0;
    }

    /**
     * A key never set and a key set to 0 read the same.
     */
    private int intensity(String name) {
        final Integer value = intensities.get(name);
        return value == null ? 0 : value;
    }

    /**
     * Only false has an effect, and it removes the entry. True leaves the map unchanged, so
     * bringing a feature back needs its setter again, with all its arguments.
     */
    private void enable(String name, boolean enabled) {
        if (!enabled) features.remove(name);
    }

    /********** Face data **********/

    public void setFaceData(UIFaceRect faceRect, UIFaceAlignmentData alignmentData, UIEyebrow3dEditPoints leftEditPoints, UIEyebrow3dEditPoints rightEditPoints) {
        // All four are stored by reference, and null is accepted for any of them.
        this.faceRect = faceRect;
        this.faceAlignmentData = alignmentData;
        this.leftEyebrow3dEditPoints = leftEditPoints;
        this.rightEyebrow3dEditPoints = rightEditPoints;
    }

    /** Index 0: a face rect is set; index 1: alignment data is set. */
    public UIBoolVector hasFaceData() {
        // A new two-element vector on each call, so the caller can keep or change it without
        // touching these settings.
        final UIBoolVector vector = new UIBoolVector();
        vector.add(faceRect != null);
        vector.add(faceAlignmentData != null);
        return vector;
    }

    /**
     * The same result as hasFaceData, built fresh each time.
     */
    public UIBoolVector getFaceDataFlags() {
        return hasFaceData();
    }

    public boolean isFaceRectSet() {
        return faceRect != null;
    }

    public boolean isFaceAlignmentSet() {
        return faceAlignmentData != null;
    }

    /**
     * Only 0 or 1, because one rect is held.
     */
    public int getFaceRectCount() {
        return faceRect == null ? 0 : 1;
    }

    public UIFaceRect getFaceRect() {
        return faceRect;
    }

    /**
     * The stored rect itself, not a copy, like getFaceRect.
     */
    public UIFaceRect queryFaceRect() {
        return faceRect;
    }

    public UIFaceAlignmentData getFaceAlignmentData() {
        return faceAlignmentData;
    }

    public UIEyebrow3dEditPoints getLeftEyebrow3dEditPoints() {
        return leftEyebrow3dEditPoints;
    }

    public UIEyebrow3dEditPoints getRightEyebrow3dEditPoints() {
        return rightEyebrow3dEditPoints;
    }

    /**
     * The same object as getLeftEyebrow3dEditPoints; the Alt form below returns the right side.
     */
    public UIEyebrow3dEditPoints getEyebrow3dEditPoints() {
        return leftEyebrow3dEditPoints;
    }

    public UIEyebrow3dEditPoints getEyebrow3dEditPointsAlt() {
        return rightEyebrow3dEditPoints;
    }

    /**
     * Both brows are stored by reference, so later changes to the caller's brows show here.
     */
    public void setBrowConfig(UIFaceBrow leftBrowParam, UIFaceBrow rightBrowParam) {
        leftBrow = leftBrowParam;
        rightBrow = rightBrowParam;
    }

    public void setBrowPair(UIFaceBrow left, UIFaceBrow right) {
        setBrowConfig(left, right);
    }

    /** True once a pair of brows is set. */
    public boolean isEyebrowEnabled() {
        // Reads only the two brow fields and not the eyebrow feature entry, so it stays true after
        // setEyebrowEnabled(false).
        return leftBrow != null && rightBrow != null;
    }

    /** Copies the brows that are set into the given ones. */
    public void queryEyebrows(UIFaceBrow left, UIFaceBrow right) {
        copyBrow(leftBrow, left);
        copyBrow(rightBrow, right);
    }

    private static void copyBrow(UIFaceBrow from, UIFaceBrow to) {
        // Each side is handled on its own. A null source or target skips that side and leaves the
        // target unchanged, so a set left brow is still copied when the right is unset.
        if (from == null || to == null) {
            return;
        }
        // Copies the four edge values through the accessors, so the target keeps its own identity.
        to.setLeft(from.getLeft());
        to.setTop(from.getTop());
        to.setRight(from.getRight());
        to.setBottom(from.getBottom());
    }

    /**
     * Stored by reference, so later edits to the caller's transform show here. The wig's own
     * transform stays inside the wig entry.
     */
    public void setTransform(UITransform transform) {
        this.transform = transform;
    }

    public void setSecondaryTransform(UITransform transform) {
        secondaryTransform = transform;
    }

    public UITransform getTransform() {
        return transform;
    }

    /** The skin and hair seeds and guards of the hair mask, with the skin guard color. */
    public void setGuardVectors(UIIntPointVector skinSeed, UIIntPointVector hairSeed, UIColor skinGuardColor,
                                UIIntPointVector skinGuard, UIIntPointVector hairGuard) {
        // The color is taken out of the array, so the indices 0 to 3 are skin seed, hair seed,
        // skin guard and hair guard, while the parameter order puts the color third.
        this.guardVectors = new UIIntPointVector[]{skinSeed, hairSeed, skinGuard, hairGuard};
        this.skinGuardColor = skinGuardColor;
    }

    public boolean hasGuardVectors() {
        return guardVectors != null;
    }

    /**
     * Each query indexes guardVectors directly, so before setGuardVectors it throws
     * NullPointerException; hasGuardVectors tells whether the vectors are set.
     */
    public UIIntPointVector querySkinSeedVector() { return guardVectors[0]; }
    public UIIntPointVector queryHairSeedVector() { return guardVectors[1]; }
    public UIColor querySkinGuardColor() { return skinGuardColor; }
    public UIIntPointVector querySkinGuardVector() { return guardVectors[2]; }
    public UIIntPointVector queryHairGuardVector() { return guardVectors[3]; }

    /** The transform of the blush brush over the photo. */
    public void setBrushTransform(UITransform transform) {
        brushTransform = transform;
    }

    public boolean hasBrushTransform() {
        return brushTransform != null;
    }

    /**
     * The engine re-derives the brush transform from the blush brushes here; these settings hold
     * it as it was set, so it is already current.
     */
    public void refreshBrushTransform() {
    }

    /** Writes the brush transform into out. */
    public void queryBrushTransform(UITransform out) {
        // Copies the four values into the caller's object rather than returning the stored
        // transform. With no brush transform set this throws NullPointerException, which
        // hasBrushTransform can rule out first.
        out.setRotation(brushTransform.getRotation());
        out.setScale(brushTransform.getScale());
        out.setShiftX(brushTransform.getShiftX());
        out.setShiftY(brushTransform.getShiftY());
    }

    public void setWarpedWigImageInfo(UIWarpedWigImageInfo info) {
        warpedWigImageInfo = info;
    }

    public UIWarpedWigImageInfo getWarpedWigImageInfo() {
        return warpedWigImageInfo;
    }

    public UIWigModelAnchor getWigModelAnchor() {
        return wigModelAnchor;
    }

    /** The brows set with setBrowConfig/setBrowPair. */
    public UIFaceBrow getLeftBrow() {
        return leftBrow;
    }

    public UIFaceBrow getRightBrow() {
        return rightBrow;
    }

    /** The wig's model cache (its setWigConfig argument); null without a wig. */
    public UIFaceModelCacheVector getWigModel() {
        // Index 7 is modelCache, the eighth setWigConfig parameter; a change to that parameter
        // order must move this index.
        final Object[] args = features.get("wig");
        return args == null ? null : (UIFaceModelCacheVector) args[7];
    }

    /** The wig's transform as setWigConfig gave it; null without a wig. */
    public UITransform getWigConfigTransform() {
        // Index 5 is setWigConfig's transform argument, which is kept apart from the transform
        // field that setTransform sets.
        final Object[] args = features.get("wig");
        return args == null ? null : (UITransform) args[5];
    }

    public void setWigTransformChanged(boolean changed) {
        flags.put("wigTransformChanged", changed);
    }

    public boolean isWigTransformChanged() {
        // Boolean.TRUE.equals reads an absent flag as false without unboxing null.
        return Boolean.TRUE.equals(flags.get("wigTransformChanged"));
    }

    /** The face model (the area, mode, colours and model caches of a face-shaped effect). */
    public void setFaceModel(UIFaceRect rect, int mode, UIColorVector colors, UIFaceModelCacheVector secondaryCache,
                             UIFaceModelCacheVector primaryCache) {
        // Stored in parameter order: rect 0, mode 1, colors 2, secondaryCache 3, primaryCache 4.
        // These are the indices getFaceModelArg takes.
        feature("faceModel", rect, mode, colors, secondaryCache, primaryCache);
    }

    public boolean hasFaceModel() {
        return features.containsKey("faceModel");
    }

    /** Argument index of the face model entry; null without a face model. */
    public Object getFaceModelArg(int index) {
        // Once a face model is set, an index outside 0 to 4 throws ArrayIndexOutOfBoundsException.
        final Object[] args = features.get("faceModel");
        return args == null ? null : args[index];
    }

    /**
     * Sets only the field that getWigModelAnchor reads. The anchor passed to setWigConfig stays in
     * the wig entry and does not update this field.
     */
    public void setWigModelAnchor(UIWigModelAnchor anchor) {
        wigModelAnchor = anchor;
    }

    public void setEyebrowMode(UIEyebrowMode mode) {
        eyebrowMode = mode;
    }

    public UIEyebrowMode getEyebrowMode() {
        return eyebrowMode;
    }

    public void setMakeupCacheMode(VN_MakeupCacheMode mode) {
        makeupCacheMode = mode;
    }

    public VN_MakeupCacheMode getMakeupCacheMode() {
        return makeupCacheMode;
    }

    /** A readable dump for logs. */
    public String getDescription() {
        // Prints the feature keys without their arguments, while intensities and flags print with
        // their values; the face data shows only as two presence booleans.
        return "UIVenusPipelineSettings{features=" + features.keySet() + ", intensities=" + intensities + ", flags=" + flags
                + ", hasFaceRect=" + (faceRect != null) + ", hasFaceAlignmentData=" + (faceAlignmentData != null) + '}';
    }

    /** Drops every feature and intensity; the face data stays. */
    public void clearAll() {
        // Flags are cleared too. The struct fields, such as the brows, transforms, guard vectors
        // and the eyebrow and cache modes, keep their values.
        features.clear();
        intensities.clear();
        flags.clear();
    }

    /********** Features **********/

    public void setBlushConfig(int intensity, UIColor color, String leftBrushCache, String rightBrushCache, boolean isNewBrush) {
        // Index 0 is the intensity that getBlushIntensity reads; the two brush caches are kept as
        // the strings given.
        feature("blush", intensity, color, leftBrushCache, rightBrushCache, isNewBrush);
    }

    public void setConcealerConfig(int intensity, UIColor color) {
        feature("concealer", intensity, color);
    }

    public void setAlmeZaConfig(int intensity, int sizeIntensity, UIColorVector colors, UIFaceModelCacheVector modelCache, UIFaceModelCacheVector maskModelCache) {
        feature("almeZa", intensity, sizeIntensity, colors, modelCache, maskModelCache);
    }

    public void setEyebrowConfig(int intensity, int hiddenIntensity, UIColor color, UIFaceModelCacheVector modelCache,
                                 UIModelBrowEngineRect modelBrowRect, UIModelBrowEngineRect modelBasicBrowRect,
                                 UIModelBrowEngineRect modelBasicEyeRect, UIModelBrowEngineRect modelUpper,
                                 UIModelBrowEngineRect modelLower, UIEyebrowMode mode, int tattooCount,
                                 UIFaceBrow leftOriginalBrow, UIFaceBrow rightOriginalBrow, int positionX, int positionY,
                                 int thickness, int curvature, int definition, int oversize, int headLocation,
                                 int tailLocation, boolean isGoldenRatio, boolean isMatchOriginalThickness,
                                 boolean isEyebrow3dMode) {
        // Twenty-four arguments are kept in parameter order. Of these, only index 0, the
        // intensity, is read back in this class, through getEyebrowIntensity and getBrowIntensity.
        feature("eyebrow", intensity, hiddenIntensity, color, modelCache, modelBrowRect, modelBasicBrowRect, modelBasicEyeRect,
                modelUpper, modelLower, mode, tattooCount, leftOriginalBrow, rightOriginalBrow, positionX, positionY,
                thickness, curvature, definition, oversize, headLocation, tailLocation, isGoldenRatio,
                isMatchOriginalThickness, isEyebrow3dMode);
        // Also overwrites the eyebrowMode field, so getEyebrowMode follows whichever of this and
        // setEyebrowMode ran last. setEyebrowEnabled(false) removes the entry but leaves this
        // field as it is.
        eyebrowMode = mode;
    }

    /** The eyebrow setter under the name ArgsChecker calls. */
    public void set(int intensity, int hiddenIntensity, UIColor color, UIFaceModelCacheVector modelCache,
                    UIModelBrowEngineRect modelBrowRect, UIModelBrowEngineRect modelBasicBrowRect,
                    UIModelBrowEngineRect modelBasicEyeRect, UIModelBrowEngineRect modelUpper,
                    UIModelBrowEngineRect modelLower, UIEyebrowMode mode, int tattooCount,
                    UIFaceBrow leftOriginalBrow, UIFaceBrow rightOriginalBrow, int positionX, int positionY,
                    int thickness, int curvature, int definition, int oversize, int headLocation,
                    int tailLocation, boolean isGoldenRatio, boolean isMatchOriginalThickness,
                    boolean isEyebrow3dMode) {
        // Passes every argument straight on, so both names store the same eyebrow entry and mode.
        setEyebrowConfig(intensity, hiddenIntensity, color, modelCache, modelBrowRect, modelBasicBrowRect, modelBasicEyeRect,
                modelUpper, modelLower, mode, tattooCount, leftOriginalBrow, rightOriginalBrow, positionX, positionY,
                thickness, curvature, definition, oversize, headLocation, tailLocation, isGoldenRatio,
                isMatchOriginalThickness, isEyebrow3dMode);
    }

    public void setEyelashConfig(int intensity, UIColor color, UIFaceModelCacheVector modelCache, UIModelEyeRect modelEyeRect, int tattooCount) {
        // Index 0 is the intensity that getEyelashIntensity reads; isLashEnabled reports whether
        // this entry exists.
        feature("eyelash", intensity, color, modelCache, modelEyeRect, tattooCount);
    }

    public void setEyelinerConfig(int intensity, UIColor color, UIFaceModelCacheVector modelCache, UIModelEyeRect modelEyeRect, int tattooCount) {
        feature("eyeliner", intensity, color, modelCache, modelEyeRect, tattooCount);
    }

    public void setDoubleEyelidConfig(int intensity, UIColor color, UIFaceModelCacheVector modelCache, UIModelEyeRect modelEyeRect) {
        feature("doubleEyelid", intensity, color, modelCache, modelEyeRect);
    }

    public void setDoubleEyelid(int intensity, UIColor color, UIFaceModelCacheVector modelCache, UIModelEyeRect modelEyeRect) {
        setDoubleEyelidConfig(intensity, color, modelCache, modelEyeRect);
    }

    public void setEyeshadowConfig(UIIntVector intensities, UIColorVector colors, UIIntVector sides, UIFaceModelCacheVector modelCache, UIModelEyeRect modelEyeRect, UIIntVector shimmers, int tattooCount) {
        // The intensities arrive as a vector, so getEyeshadowIntensity returns its first element,
        // or 0 when it is empty. Index 1 is the colour vector that getColorVector returns. The
        // vectors are stored by reference, so later edits to them show through.
        feature("eyeshadow", intensities, colors, sides, modelCache, modelEyeRect, shimmers, tattooCount);
    }

    public void setEyeshadow(UIIntVector intensities, UIColorVector colors, UIIntVector sides, UIFaceModelCacheVector modelCache, UIModelEyeRect modelEyeRect, UIIntVector shimmers, int tattooCount) {
        setEyeshadowConfig(intensities, colors, sides, modelCache, modelEyeRect, shimmers, tattooCount);
    }

    public void setEyebrowTattooLeftConfig(int blendMode, int intensity, UIFaceModelCacheVector modelCache, UIModelEyeRect modelEyeRect) {
        // The tattoo setters put blendMode at index 0 and intensity at index 1, which is why the
        // tattoo intensity getters read index 1.
        feature("eyebrowTattooLeft", blendMode, intensity, modelCache, modelEyeRect);
    }

    public void setEyebrowTattooRightConfig(int blendMode, int intensity, UIFaceModelCacheVector modelCache, UIModelEyeRect modelEyeRect) {
        feature("eyebrowTattooRight", blendMode, intensity, modelCache, modelEyeRect);
    }

    public void setEyelashTattooLeftUpperConfig(int blendMode, int intensity, UIFaceModelCacheVector modelCache, UIModelEyeRect modelEyeRect) {
        feature("eyelashTattooLeftUpper", blendMode, intensity, modelCache, modelEyeRect);
    }

    public void setEyelashTattooLeftLowerConfig(int blendMode, int intensity, UIFaceModelCacheVector modelCache, UIModelEyeRect modelEyeRect) {
        feature("eyelashTattooLeftLower", blendMode, intensity, modelCache, modelEyeRect);
    }

    public void setEyelashTattooRightUpperConfig(int blendMode, int intensity, UIFaceModelCacheVector modelCache, UIModelEyeRect modelEyeRect) {
        feature("eyelashTattooRightUpper", blendMode, intensity, modelCache, modelEyeRect);
    }

    public void setEyelashTattooRightLowerConfig(int blendMode, int intensity, UIFaceModelCacheVector modelCache, UIModelEyeRect modelEyeRect) {
        feature("eyelashTattooRightLower", blendMode, intensity, modelCache, modelEyeRect);
    }

    public void setEyelinerTattooLeftConfig(int blendMode, int intensity, UIFaceModelCacheVector modelCache, UIModelEyeRect modelEyeRect) {
        feature("eyelinerTattooLeft", blendMode, intensity, modelCache, modelEyeRect);
    }

    public void setEyelinerTattooRightConfig(int blendMode, int intensity, UIFaceModelCacheVector modelCache, UIModelEyeRect modelEyeRect) {
        feature("eyelinerTattooRight", blendMode, intensity, modelCache, modelEyeRect);
    }

    public void setEyeshadowTattooLeftConfig(int blendMode, int intensity, UIFaceModelCacheVector modelCache, UIModelEyeRect modelEyeRect) {
        feature("eyeshadowTattooLeft", blendMode, intensity, modelCache, modelEyeRect);
    }

    public void setEyeshadowTattooRightConfig(int blendMode, int intensity, UIFaceModelCacheVector modelCache, UIModelEyeRect modelEyeRect) {
        feature("eyeshadowTattooRight", blendMode, intensity, modelCache, modelEyeRect);
    }

    /** The eyeliner tattoo of the 3D eye model. */
    public void setEyeTattoo3D(int blendMode, int intensity, UIFaceModelCacheVector modelCache, UIModelEyeRect modelEyeRect) {
        // Kept under its own key, apart from setEyeTattoo's eyeTattoo entry, so neither replaces
        // the other; getTattooIntensity reads only eyeTattoo.
        feature("eyeTattoo3D", blendMode, intensity, modelCache, modelEyeRect);
    }

    public void setEyeTattoo(int blendMode, int intensity, UIFaceModelCacheVector modelCache, UIModelEyeRect modelEyeRect) {
        feature("eyeTattoo", blendMode, intensity, modelCache, modelEyeRect);
    }

    public void setFaceArtConfig(UIFaceModelCacheVector modelCache, UIIntPointVector roiStarts, UIFaceTattooColorVector colors, UIBoolVector is3dTemplates) {
        // faceArt and faceArtLayer2 are separate keys, so each layer is set and removed on its
        // own.
        feature("faceArt", modelCache, roiStarts, colors, is3dTemplates);
    }

    public void setFaceArt(UIFaceModelCacheVector modelCache, UIIntPointVector roiStarts, UIFaceTattooColorVector colors, UIBoolVector is3dTemplates) {
        setFaceArtConfig(modelCache, roiStarts, colors, is3dTemplates);
    }

    public void setFaceArtLayer2Config(UIFaceModelCacheVector modelCache, UIIntPointVector roiStarts, UIFaceTattooColorVector colors) {
        feature("faceArtLayer2", modelCache, roiStarts, colors);
    }

    public void setFaceArtLayer2(UIFaceModelCacheVector modelCache, UIIntPointVector roiStarts, UIFaceTattooColorVector colors) {
        setFaceArtLayer2Config(modelCache, roiStarts, colors);
    }

    public void setFaceWidgetConfig(UIFaceModelCacheVector modelCache, UIIntPointVector roiStarts, UIFaceTattooColorVector colors, UIBoolVector is3dTemplates) {
        feature("faceWidget", modelCache, roiStarts, colors, is3dTemplates);
    }

    public void setFaceContourPatternConfig(int intensity, UIIntVector intensities, UIIntVector shimmers, UIColorVector colors, UIIntVector layerTypes, UIFaceModelCacheVector modelCache, UIIntPointVector roiStarts, UIBoolVector is3dTemplates) {
        // Index 0 is the overall intensity that getFaceIntensity reads, not the first element of
        // the per-layer intensities vector at index 1.
        feature("faceContourPattern", intensity, intensities, shimmers, colors, layerTypes, modelCache, roiStarts, is3dTemplates);
    }

    public void setFaceContourPattern(int intensity, UIIntVector intensities, UIIntVector shimmers, UIColorVector colors, UIIntVector layerTypes, UIFaceModelCacheVector modelCache, UIIntPointVector roiStarts, UIBoolVector is3dTemplates) {
        setFaceContourPatternConfig(intensity, intensities, shimmers, colors, layerTypes, modelCache, roiStarts, is3dTemplates);
    }

    public void setFoundationIntensity(int intensity, UIColor color, UIFoundationIntensityMode mode) {
        // Index 0 is the intensity that getFoundationIntensity reads; the mode is kept as the enum
        // constant given.
        feature("foundation", intensity, color, mode);
    }

    public void setPeltaRel(UIIntVector colorIntensities, UIIntVector contrastIntensities, UIColorVector colors, UIPeltaRelMode mode,
                            float ombreLineOffset, float ombreRange, boolean useParametersFromLiveData, float ombreYLiveData,
                            float ombreMappingRangeLiveData, float purepigmentSilkness, float purepigmentRatioValue,
                            int multiColorMode, UIFaceModelCacheVector modelCache) {
        // Index 0 is the colour intensity vector, so getPeltaRelIntensity and getHairIntensity
        // return its first element. Index 12, the last argument, is modelCache.
        feature("peltaRel", colorIntensities, contrastIntensities, colors, mode, ombreLineOffset, ombreRange,
                useParametersFromLiveData, ombreYLiveData, ombreMappingRangeLiveData, purepigmentSilkness,
                purepigmentRatioValue, multiColorMode, modelCache);
    }

    public void setTeethWhiteningConfig(boolean isMouthOpen, int intensity) {
        // isMouthOpen comes first, so the intensity is at index 1, which
        // getTeethWhiteningIntensity reads; index 0 would give 0, because intArg turns a Boolean
        // into 0. The mouthOpen flag is not changed here.
        feature("teethWhitening", isMouthOpen, intensity);
    }

    public void setTeethWhitening(boolean isMouthOpen, int intensity) {
        setTeethWhiteningConfig(isMouthOpen, intensity);
    }

    public void setOneColorLipstickConfig(int intensity, boolean isMouthOpen, int type, int color, int levelMax, int levelDefault, int gloss, UIShimmer shimmer) {
        // Both lipstick layouts put the intensity at index 0, so getLipstickIntensity works for
        // either. Later positions differ: index 3 is the color here but isUpperLower in the
        // two-colour form, so a positional read past 0 depends on which setter ran last.
        feature("lipstick", intensity, isMouthOpen, type, color, levelMax, levelDefault, gloss, shimmer);
    }

    public void setOneColorLipstick(int intensity, boolean isMouthOpen, int type, int color, int levelMax, int levelDefault, int gloss, UIShimmer shimmer) {
        setOneColorLipstickConfig(intensity, isMouthOpen, type, color, levelMax, levelDefault, gloss, shimmer);
    }

    public void setLipstickExtConfig(int intensity, boolean isMouthOpen, int type, boolean isUpperLower, int innerColor,
                                     int innerLevelMax, int innerLevelDefault, int innerRatio, int outerColor,
                                     int outerLevelMax, int outerLevelDefault, int featherStrength, int gloss, UIShimmer shimmer) {
        feature("lipstick", intensity, isMouthOpen, type, isUpperLower, innerColor, innerLevelMax, innerLevelDefault,
                innerRatio, outerColor, outerLevelMax, outerLevelDefault, featherStrength, gloss, shimmer);
    }

    public void setTwoColorsLipstick(int intensity, boolean isMouthOpen, int type, boolean isUpperLower, int innerColor,
                                     int innerLevelMax, int innerLevelDefault, int innerRatio, int outerColor,
                                     int outerLevelMax, int outerLevelDefault, int featherStrength, int gloss, UIShimmer shimmer) {
        setLipstickExtConfig(intensity, isMouthOpen, type, isUpperLower, innerColor, innerLevelMax, innerLevelDefault,
                innerRatio, outerColor, outerLevelMax, outerLevelDefault, featherStrength, gloss, shimmer);
    }

    public void setWigConfig(boolean enableWig, boolean modelChanged, boolean flipped, boolean enableShadow,
                             boolean forceToApplyWigPosition, UITransform transform, UIWigColor color,
                             UIFaceModelCacheVector modelCache, int luminance, int wigShadowStrength,
                             UIWigModelAnchor anchor, UIWigColoringMode coloringMode, boolean isWigModelColored) {
        // Booleans fill indices 0 to 4. isWigEnabled checks only that this entry exists, and
        // enableWig is kept at index 0 with the rest.
        feature("wig", enableWig, modelChanged, flipped, enableShadow, forceToApplyWigPosition, transform, color,
                modelCache, luminance, wigShadowStrength, anchor, coloringMode, isWigModelColored);
    }

    public void setWig(boolean enableWig, boolean modelChanged, boolean flipped, boolean enableShadow,
                       boolean forceToApplyWigPosition, UITransform transform, UIWigColor color,
                       UIFaceModelCacheVector modelCache, int luminance, int wigShadowStrength,
                       UIWigModelAnchor anchor, UIWigColoringMode coloringMode, boolean isWigModelColored) {
        setWigConfig(enableWig, modelChanged, flipped, enableShadow, forceToApplyWigPosition, transform, color,
                modelCache, luminance, wigShadowStrength, anchor, coloringMode, isWigModelColored);
    }

    /**
     * Each passes its key to enable, so only false has an effect. The key strings must match the
     * ones the setters above write.
     */
    public void setBlushEnabled(boolean enabled) { enable("blush", enabled); }
    public void setAlmeZaEnabled(boolean enabled) { enable("almeZa", enabled); }
    public void setConcealerEnabled(boolean enabled) { enable("concealer", enabled); }
    public void setDoubleEyelidEnabled(boolean enabled) { enable("doubleEyelid", enabled); }
    public void setEyebrowEnabled(boolean enabled) { enable("eyebrow", enabled); }
    public void setEyelinerEnabled(boolean enabled) { enable("eyeliner", enabled); }
    public void setEyelashEnabled(boolean enabled) { enable("eyelash", enabled); }
    public void setPeltaRelEnabled(boolean enabled) { enable("peltaRel", enabled); }
    public void setEyeshadowEnabled(boolean enabled) { enable("eyeshadow", enabled); }
    public void setLipstickEnabled(boolean enabled) { enable("lipstick", enabled); }
    public void setFaceArtEnabled(boolean enabled) { enable("faceArt", enabled); }
    public void setFaceArtLayer2Enabled(boolean enabled) { enable("faceArtLayer2", enabled); }
    public void setFaceContourPatternEnabled(boolean enabled) { enable("faceContourPattern", enabled); }
    public void setFaceWidgetEnabled(boolean enabled) { enable("faceWidget", enabled); }
    public void setFoundationEnabled(boolean enabled) { enable("foundation", enabled); }
    public void setWigEnabled(boolean enabled) { enable("wig", enabled); }

    /**
     * Each reports only whether its key has an entry: true after the setter, false after
     * setXEnabled(false) or clearAll.
     */
    public boolean isBlushSet() { return features.containsKey("blush"); }
    public boolean isEyelinerSet() { return features.containsKey("eyeliner"); }
    public boolean isLipstickSet() { return features.containsKey("lipstick"); }
    public boolean isEyeShadowSet() { return features.containsKey("eyeshadow"); }
    public boolean isWigEnabled() { return features.containsKey("wig"); }
    public boolean isPeltaRelEnabled() { return features.containsKey("peltaRel"); }
    public boolean isLashEnabled() { return features.containsKey("eyelash"); }

    /**
     * These read the index that holds each layout's intensity, and an unset feature gives 0. Teeth
     * whitening and the tattoos use index 1, because a boolean or the blend mode comes first.
     */
    public int getBlushIntensity() { return intArg("blush", 0); }
    public int getConcealerIntensity() { return intArg("concealer", 0); }
    public int getAlmeZaIntensity() { return intArg("almeZa", 0); }
    public int getEyebrowIntensity() { return intArg("eyebrow", 0); }
    public int getBrowIntensity() { return intArg("eyebrow", 0); }
    public int getEyelashIntensity() { return intArg("eyelash", 0); }
    public int getDoubleEyelidIntensity() { return intArg("doubleEyelid", 0); }
    public int getEyeshadowIntensity() { return intArg("eyeshadow", 0); }
    public int getLipstickIntensity() { return intArg("lipstick", 0); }
    public int getFoundationIntensity() { return intArg("foundation", 0); }
    public int getPeltaRelIntensity() { return intArg("peltaRel", 0); }
    public int getHairIntensity() { return intArg("peltaRel", 0); }
    public int getTeethWhiteningIntensity() { return intArg("teethWhitening", 1); }
    public int getEyeshadowTattooIntensity() { return intArg("eyeshadowTattooLeft", 1); }
    public int getEyelinerTattooIntensity() { return intArg("eyelinerTattooLeft", 1); }
    public int getTattooIntensity() { return intArg("eyeTattoo", 1); }
    public int getFaceIntensity() { return intArg("faceContourPattern", 0); }
    /**
     * Index 8 is luminance, the ninth setWigConfig parameter and the first int in the wig entry.
     */
    public int getWigIntensity() { return intArg("wig", 8); }
    /**
     * Constant 0; no feature entry stands behind these four.
     */
    public int getNailPolishIntensity() { return 0; }
    public int getNailIntensity() { return 0; }
    public int getLipArtIntensity() { return 0; }
    public int getBackgroundIntensity() { return 0; }

    /**
     * With no eyeshadow entry a new empty vector comes back, never null. With one, the stored
     * vector itself comes back, so edits to it change the entry.
     */
    public UIColorVector getColorVector() {
        final Object[] args = features.get("eyeshadow");
        return args == null ? new UIColorVector() : (UIColorVector) args[1];
    }

    /**
     * The same empty-vector default. Index 3 is modelCache, and the Alt form below reads index 4,
     * maskModelCache.
     */
    public UIFaceModelCacheVector getFaceModelCacheVector() {
        final Object[] args = features.get("almeZa");
        return args == null ? new UIFaceModelCacheVector() : (UIFaceModelCacheVector) args[3];
    }

    public UIFaceModelCacheVector getFaceModelCacheVectorAlt() {
        final Object[] args = features.get("almeZa");
        return args == null ? new UIFaceModelCacheVector() : (UIFaceModelCacheVector) args[4];
    }

    public UIFaceModelCacheVector getPeltaRelColors() {
        final Object[] args = features.get("peltaRel");
        // Returns the stored modelCache, index 12 and the last setPeltaRel argument, or a new
        // empty vector when no peltaRel entry exists.
        return args == null ? new UIFaceModelCacheVector() : (UIFaceModelCacheVector) args[12];
    }

    /********** Intensities **********/

    public void setAntiShineIntensity(int value) { intensities.put("antiShine", value); }
    public void setAppleCheekIntensity(int value) { intensities.put("appleCheek", value); }
    /**
     * Writes the same appleCheek key as setAppleCheekIntensity, so whichever runs last decides
     * both getCheekIntensity and getAppleCheekIntensity.
     */
    public void setCheekIntensity(int value) { intensities.put("appleCheek", value); }
    public void setCheekbonesIntensity(int value) { intensities.put("cheekbones", value); }
    public void setChinLengthIntensity(int value) { intensities.put("chinLength", value); }
    public void setChinReshapeIntensity(int value) { intensities.put("chinReshape", value); }
    public void setChinReshapeLeftIntensity(int value) { intensities.put("chinReshapeLeft", value); }
    public void setChinReshapeRightIntensity(int value) { intensities.put("chinReshapeRight", value); }
    public void setDarkCircleRemovalIntensity(int value) { intensities.put("darkCircleRemoval", value); }
    public void setEyeBagRemovalIntensity(int value) { intensities.put("eyeBagRemoval", value); }
    public void setEyeDistanceIntensity(int value) { intensities.put("eyeDistance", value); }
    public void setEyeEnlargeIntensity(int value) { intensities.put("eyeEnlarge", value); }
    public void setEyeEnlargeLeftIntensity(int value) { intensities.put("eyeEnlargeLeft", value); }
    public void setEyeEnlargeRightIntensity(int value) { intensities.put("eyeEnlargeRight", value); }
    public void setEyeHeightIntensity(int value) { intensities.put("eyeHeight", value); }
    /**
     * Shares the eyeEnlarge key with setEyeEnlargeIntensity; getEyeSizeIntensity,
     * getEyeSizeRangeIntensity and getEyeEnlargeIntensity all read it.
     */
    public void setEyeSizeIntensity(int value) { intensities.put("eyeEnlarge", value); }
    public void setEyeSlantIntensity(int value) { intensities.put("eyeSlant", value); }
    public void setEyeWidthIntensity(int value) { intensities.put("eyeWidth", value); }
    public void setEyeWrinkleIntensity(int value) { intensities.put("eyeWrinkle", value); }
    public void setFaceReshapeIntensity(int value) { intensities.put("faceReshape", value); }
    public void setFaceReshapeLeftIntensity(int value) { intensities.put("faceReshapeLeft", value); }
    public void setFaceReshapeRightIntensity(int value) { intensities.put("faceReshapeRight", value); }
    public void setFaceWidthIntensity(int value) { intensities.put("faceWidth", value); }
    public void setForeheadIntensity(int value) { intensities.put("forehead", value); }
    public void setForeheadLinesIntensity(int value) { intensities.put("foreheadLines", value); }
    public void setJawIntensity(int value) { intensities.put("jaw", value); }
    public void setLipPeakIntensity(int value) { intensities.put("lipPeak", value); }
    public void setLipPlumperFullnessIntensity(int value) { intensities.put("lipPlumperFullness", value); }
    public void setLipPlumperWrinklessIntensity(int value) { intensities.put("lipPlumperWrinkless", value); }
    public void setLipsIntensity(int value) { intensities.put("lipPlumper", value); }
    /**
     * Both setLipWidthIntensity and setMouthWidthIntensity write mouthWidth, which
     * getLipWidthIntensity and getMouthWidthIntensity read.
     */
    public void setLipWidthIntensity(int value) { intensities.put("mouthWidth", value); }
    public void setLipWrinkleIntensity(int value) { intensities.put("lipWrinkle", value); }
    public void setMouthHeightIntensity(int value) { intensities.put("mouthHeight", value); }
    public void setMouthHeightLowerIntensity(int value) { intensities.put("mouthHeightLower", value); }
    public void setMouthHeightUpperIntensity(int value) { intensities.put("mouthHeightUpper", value); }
    public void setMouthSizeIntensity(int value) { intensities.put("mouthSize", value); }
    public void setMouthWidthIntensity(int value) { intensities.put("mouthWidth", value); }
    public void setNasolabialIntensity(int value) { intensities.put("nasolabial", value); }
    public void setNoseBridgeIntensity(int value) { intensities.put("noseBridge", value); }
    public void setNoseEnhancementIntensity(int value) { intensities.put("noseEnhancement", value); }
    public void setNoseLengthIntensity(int value) { intensities.put("noseLength", value); }
    public void setNoseSizeIntensity(int value) { intensities.put("noseSize", value); }
    public void setNoseTipIntensity(int value) { intensities.put("noseTip", value); }
    public void setNoseTipWidthIntensity(int value) { intensities.put("noseTipWidth", value); }
    public void setNoseWidthIntensity(int value) { intensities.put("noseWidth", value); }
    public void setNoseWingIntensity(int value) { intensities.put("noseWing", value); }
    public void setPoreRemovalIntensity(int value) { intensities.put("poreRemoval", value); }
    public void setRednessRemovalIntensity(int value) { intensities.put("rednessRemoval", value); }
    public void setSkinSmoothIntensity(int value) { intensities.put("skinSmooth", value); }
    public void setSmileIntensity(int value) { intensities.put("smile", value); }
    public void setSparkleEyeIntensity(int value) { intensities.put("sparkleEye", value); }
    public void setUnevenSkintoneIntensity(int value) { intensities.put("unevenSkintone", value); }

    /**
     * Each returns 0 for a key never set. Some names map onto shared keys: getNoseIntensity reads
     * noseSize, getChinIntensity reads chinReshape, and getLipHeightIntensity reads mouthHeight.
     */
    public int getSmileIntensity() { return intensity("smile"); }
    public int getNoseIntensity() { return intensity("noseSize"); }
    public int getNoseLengthIntensity() { return intensity("noseLength"); }
    public int getEyeWidthIntensity() { return intensity("eyeWidth"); }
    public int getEyeHeightIntensity() { return intensity("eyeHeight"); }
    public int getEyeSizeIntensity() { return intensity("eyeEnlarge"); }
    public int getEyeSizeRangeIntensity() { return intensity("eyeEnlarge"); }
    public int getChinIntensity() { return intensity("chinReshape"); }
    public int getFaceWidthIntensity() { return intensity("faceWidth"); }
    public int getJawIntensity() { return intensity("jaw"); }
    public int getForeheadIntensity() { return intensity("forehead"); }
    public int getCheekIntensity() { return intensity("appleCheek"); }
    public int getLipHeightIntensity() { return intensity("mouthHeight"); }
    public int getLipWidthIntensity() { return intensity("mouthWidth"); }
    public int getAppleCheekIntensity() { return intensity("appleCheek"); }
    public int getCheekbonesIntensity() { return intensity("cheekbones"); }
    public int getChinLengthIntensity() { return intensity("chinLength"); }
    public int getChinReshapeIntensity() { return intensity("chinReshape"); }
    public int getChinReshapeLeftIntensity() { return intensity("chinReshapeLeft"); }
    public int getChinReshapeRightIntensity() { return intensity("chinReshapeRight"); }
    public int getEyeDistanceIntensity() { return intensity("eyeDistance"); }
    public int getEyeEnlargeIntensity() { return intensity("eyeEnlarge"); }
    public int getEyeEnlargeLeftIntensity() { return intensity("eyeEnlargeLeft"); }
    public int getEyeEnlargeRightIntensity() { return intensity("eyeEnlargeRight"); }
    public int getEyeSlantIntensity() { return intensity("eyeSlant"); }
    public int getFaceReshapeIntensity() { return intensity("faceReshape"); }
    public int getFaceReshapeLeftIntensity() { return intensity("faceReshapeLeft"); }
    public int getFaceReshapeRightIntensity() { return intensity("faceReshapeRight"); }
    public int getLipPeakIntensity() { return intensity("lipPeak"); }
    public int getLipPlumperFullnessIntensity() { return intensity("lipPlumperFullness"); }
    public int getLipPlumperWrinklessIntensity() { return intensity("lipPlumperWrinkless"); }
    public int getMouthHeightIntensity() { return intensity("mouthHeight"); }
    public int getMouthHeightLowerIntensity() { return intensity("mouthHeightLower"); }
    public int getMouthHeightUpperIntensity() { return intensity("mouthHeightUpper"); }
    public int getMouthSizeIntensity() { return intensity("mouthSize"); }
    public int getMouthWidthIntensity() { return intensity("mouthWidth"); }
    public int getNoseBridgeIntensity() { return intensity("noseBridge"); }
    public int getNoseSizeIntensity() { return intensity("noseSize"); }
    public int getNoseTipIntensity() { return intensity("noseTip"); }
    public int getNoseWidthIntensity() { return intensity("noseWidth"); }
    public int getNoseWingIntensity() { return intensity("noseWing"); }

    /**
     * Stops at the first key with a non-zero value. Negative values count too, so an intensity of
     * -20 makes the group true, while unset keys read 0 and count as off.
     */
    private boolean anyIntensity(String... names) {
        for (String name : names) {
            if (intensity(name) != 0) return true;
        }
        return false;
    }

    public boolean hasFaceReshape() {
        // appleCheek and cheekbones count in this group, not in the eye or nose groups.
        return anyIntensity("faceReshape", "faceReshapeLeft", "faceReshapeRight", "chinReshape", "chinReshapeLeft",
                "chinReshapeRight", "chinLength", "faceWidth", "appleCheek", "cheekbones", "jaw", "forehead");
    }

    public boolean hasEyeReshape() {
        // eyeWrinkle, sparkleEye and the skin keys belong to none of the three groups.
        return anyIntensity("eyeEnlarge", "eyeEnlargeLeft", "eyeEnlargeRight", "eyeWidth", "eyeHeight", "eyeDistance", "eyeSlant");
    }

    public boolean hasNoseReshape() {
        // Eight nose keys; a non-zero noseEnhancement on its own is enough to make this true.
        return anyIntensity("noseEnhancement", "noseLength", "noseSize", "noseBridge", "noseTip", "noseTipWidth", "noseWing", "noseWidth");
    }

    /********** Flags **********/

    public void setEnableAutoSpotRemoval(boolean enabled) { flags.put("autoSpotRemoval", enabled); }
    public void setEnableRedEyeRemoval(boolean enabled) { flags.put("redEyeRemoval", enabled); }
    public void setIsMouthOpenConfig(boolean open) { flags.put("mouthOpen", open); }
    public void setInputEditPointValid(boolean valid) { flags.put("inputEditPointValid", valid); }
    public void setDebugAccessory(boolean on) { flags.put("debugAccessory", on); }
    public void setDebugEffect(boolean on) { flags.put("debugEffect", on); }
}
