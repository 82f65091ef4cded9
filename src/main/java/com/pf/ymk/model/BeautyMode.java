/*
 * Gives each editing effect six fixed attributes (SKU feature type, toolbar group, type string,
 * event feature, item type, whether a saved look keeps it) and looks modes up by those strings.
 * The constructor only stores the six values, and the getters return them unchanged. The
 * SKU-driven subset is computed once, when the class initializes, by filtering every constant
 * through hasGeneralSetting. Both string lookups scan values() in declaration order, return the
 * first match and fall back to UNDEFINED, so declaration order decides which mode wins when two
 * share a value.
 */
package com.pf.ymk.model;

import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.google.common.collect.ImmutableList;
import com.torletro.youcammakeup.jniproxy.VN_MakeupCacheMode;

import java.util.List;

/**
 * Every effect the editor and the live camera can apply: its SKU type, the toolbar group it sits
 * in, the type string deep links and templates name it by, and the feature events report.
 * <p>
 * Do not reorder: PanelDataCenter.createEffectSetting and RetouchHelper.isRetouchMode switch on
 * ordinals (FACE_CONTOUR 6, EYE_SHADOW 15, EYE_BROW 18, LIP_STICK 24, LIP_ART 25, HAIR_DYE 62,
 * EARRINGS 66, BACKGROUND 75, the 34 reshape modes at 5 and 28..60 with the four base/left/right
 * triples at 28..33, 46..48 and 55..57).
 */
public enum BeautyMode {
    /**
     * UNDEFINED has an empty deep link type and UNDEFINED SKU type, so neither lookup can ever
     * match it by content; it is reached only as the fallback result.
     */
    UNDEFINED(SkuBeautyMode.FeatureType.UNDEFINED, MakeupMode.UNDEFINED, "", YMKFeatures.EventFeature.UNDEFINED, MakeupItemType.NONE, false),
    SKIN_SMOOTHER(SkuBeautyMode.FeatureType.UNDEFINED, MakeupMode.FACE, "skin_smooth", YMKFeatures.EventFeature.SkinSmoothener, MakeupItemType.NONE, false),
    SKIN_TONER(SkuBeautyMode.FeatureType.SKIN_TONE, MakeupMode.FACE, "skin_toner", YMKFeatures.EventFeature.Foundation, MakeupItemType.SKIN_TONER, true),
    BLUSH(SkuBeautyMode.FeatureType.BLUSH, MakeupMode.FACE, "blush", YMKFeatures.EventFeature.Blush, MakeupItemType.BLUSH, true),
    SHINE_REMOVAL(SkuBeautyMode.FeatureType.UNDEFINED, MakeupMode.FACE, "anti_shine", YMKFeatures.EventFeature.ShineRemoval, MakeupItemType.NONE, false),
    CONTOUR_NOSE(SkuBeautyMode.FeatureType.UNDEFINED, MakeupMode.FACE, "nose_enhancement", YMKFeatures.EventFeature.NoseEnhance, MakeupItemType.NONE, false),
    FACE_CONTOUR(SkuBeautyMode.FeatureType.FACE_CONTOUR_PATTERN, MakeupMode.FACE, "face_contour_pattern", YMKFeatures.EventFeature.FaceContourPattern, MakeupItemType.FACE_CONTOUR_PATTERN, true),
    BLEMISH_REMOVAL(SkuBeautyMode.FeatureType.UNDEFINED, MakeupMode.FACE, "blemish_removal", YMKFeatures.EventFeature.BlemishRemoval, MakeupItemType.NONE, false),
    FACE_ART(SkuBeautyMode.FeatureType.FACE_ART, MakeupMode.FACE, "face_art", YMKFeatures.EventFeature.FaceArt, MakeupItemType.FACE_ART, true),
    /**
     * FACE_ART_LAYER_2 shares FACE_ART's SKU type and item type, so valueOfSkuType can only return
     * FACE_ART for that type, being declared first; this mode is reachable by string only through
     * its own deep link type "face_art_layer_2".
     */
    FACE_ART_LAYER_2(SkuBeautyMode.FeatureType.FACE_ART, MakeupMode.FACE, "face_art_layer_2", YMKFeatures.EventFeature.FaceArt, MakeupItemType.FACE_ART, true),
    MUSTACHE(SkuBeautyMode.FeatureType.MUSTACHE, MakeupMode.FACE, "mustache", YMKFeatures.EventFeature.Mustache, MakeupItemType.MUSTACHE, true),
    EYE_LINES(SkuBeautyMode.FeatureType.EYE_LINE, MakeupMode.EYE, "eye_line", YMKFeatures.EventFeature.EyeLiner, MakeupItemType.EYE_LINE, true),
    EYE_LASHES(SkuBeautyMode.FeatureType.EYE_LASH, MakeupMode.EYE, "eye_lash", YMKFeatures.EventFeature.Eyelashes, MakeupItemType.EYE_LASH, true),
    EYE_CONTACT(SkuBeautyMode.FeatureType.EYE_CONTACT, MakeupMode.EYE, "eye_contact", YMKFeatures.EventFeature.EyeColor, MakeupItemType.EYE_CONTACT, true),
    DOUBLE_EYELID(SkuBeautyMode.FeatureType.UNDEFINED, MakeupMode.EYE, "eye_lid", YMKFeatures.EventFeature.DoubleEyelid, MakeupItemType.NONE, true),
    EYE_SHADOW(SkuBeautyMode.FeatureType.EYE_SHADOW, MakeupMode.EYE, "eye_shadow", YMKFeatures.EventFeature.EyeShadow, MakeupItemType.EYE_SHADOW, true),
    EYE_SPARKLE(SkuBeautyMode.FeatureType.UNDEFINED, MakeupMode.EYE, "eye_sparkle", YMKFeatures.EventFeature.EyeSparkle, MakeupItemType.NONE, false),
    RED_EYE_REMOVAL(SkuBeautyMode.FeatureType.UNDEFINED, MakeupMode.EYE, "red_eye_Removal", YMKFeatures.EventFeature.RedEyeRemoval, MakeupItemType.NONE, false),
    EYE_BROW(SkuBeautyMode.FeatureType.EYE_BROW, MakeupMode.EYE, "eye_brow", YMKFeatures.EventFeature.Eyebrows, MakeupItemType.EYE_BROW, true),
    EYE_BAG_REMOVAL(SkuBeautyMode.FeatureType.UNDEFINED, MakeupMode.EYE, "eye_bag", YMKFeatures.EventFeature.EyeBagRemoval, MakeupItemType.NONE, false),
    DARK_CIRCLE_REMOVAL(SkuBeautyMode.FeatureType.UNDEFINED, MakeupMode.EYE, "dark_circle", YMKFeatures.EventFeature.DarkCircle, MakeupItemType.NONE, false),
    EYE_BROW_SHAPE(SkuBeautyMode.FeatureType.UNDEFINED, MakeupMode.EYE, "brow_reshape", YMKFeatures.EventFeature.BrowReshape, MakeupItemType.NONE, false),
    TEETH_WHITENER(SkuBeautyMode.FeatureType.UNDEFINED, MakeupMode.MOUTH, "teeth_whitener", YMKFeatures.EventFeature.TeethWhitener, MakeupItemType.NONE, false),
    SMILE(SkuBeautyMode.FeatureType.UNDEFINED, MakeupMode.MOUTH, "smile", YMKFeatures.EventFeature.Smile, MakeupItemType.NONE, false),
    LIP_STICK(SkuBeautyMode.FeatureType.LIPSTICK, MakeupMode.MOUTH, "lipstick", YMKFeatures.EventFeature.LipColor, MakeupItemType.LIPSTICK, true),
    LIP_ART(SkuBeautyMode.FeatureType.LIP_ART, MakeupMode.MOUTH, "lip_art", YMKFeatures.EventFeature.LipArt, MakeupItemType.LIP_ART, true),
    /**
     * COLOR_EFFECT has a SKU type (EFFECTS) yet hasGeneralSetting excludes EFFECTS, so it is left
     * out of getSkuFeatures while valueOfSkuType can still return it.
     */
    COLOR_EFFECT(SkuBeautyMode.FeatureType.EFFECTS, MakeupMode.LOOKS, "effect_filter", YMKFeatures.EventFeature.Effect, MakeupItemType.EFFECT_FILTER, true),
    ANIMATION(SkuBeautyMode.FeatureType.UNDEFINED, MakeupMode.UNDEFINED, "animation", YMKFeatures.EventFeature.Animation, MakeupItemType.NONE, false),
    FACE_RESHAPE(SkuBeautyMode.FeatureType.UNDEFINED, MakeupMode.FACE, "face_reshaper", YMKFeatures.EventFeature.FaceReshaper, MakeupItemType.NONE, false),
    FACE_RESHAPE_LEFT(SkuBeautyMode.FeatureType.UNDEFINED, MakeupMode.FACE, "face_reshaper_left", YMKFeatures.EventFeature.FaceReshaperLeft, MakeupItemType.NONE, false),
    FACE_RESHAPE_RIGHT(SkuBeautyMode.FeatureType.UNDEFINED, MakeupMode.FACE, "face_reshaper_right", YMKFeatures.EventFeature.FaceReshaperRight, MakeupItemType.NONE, false),
    CHIN_RESHAPE(SkuBeautyMode.FeatureType.UNDEFINED, MakeupMode.FACE, "chin_reshape", YMKFeatures.EventFeature.ChinReshaper, MakeupItemType.NONE, false),
    CHIN_RESHAPE_LEFT(SkuBeautyMode.FeatureType.UNDEFINED, MakeupMode.FACE, "chin_reshape_left", YMKFeatures.EventFeature.ChinReshaperLeft, MakeupItemType.NONE, false),
    CHIN_RESHAPE_RIGHT(SkuBeautyMode.FeatureType.UNDEFINED, MakeupMode.FACE, "chin_reshape_right", YMKFeatures.EventFeature.ChinReshaperRight, MakeupItemType.NONE, false),
    CHIN_LENGTH(SkuBeautyMode.FeatureType.UNDEFINED, MakeupMode.FACE, "chin_length", YMKFeatures.EventFeature.ChinLength, MakeupItemType.NONE, false),
    FACE_WIDTH(SkuBeautyMode.FeatureType.UNDEFINED, MakeupMode.FACE, "face_width", YMKFeatures.EventFeature.FaceWidth, MakeupItemType.NONE, false),
    FACE_JAW(SkuBeautyMode.FeatureType.UNDEFINED, MakeupMode.FACE, "face_jaw", YMKFeatures.EventFeature.FaceJaw, MakeupItemType.NONE, false),
    FACE_CHEEKBONE(SkuBeautyMode.FeatureType.UNDEFINED, MakeupMode.FACE, "face_cheekbone", YMKFeatures.EventFeature.FaceCheekbone, MakeupItemType.NONE, false),
    FACE_FOREHEAD(SkuBeautyMode.FeatureType.UNDEFINED, MakeupMode.FACE, "face_forehead", YMKFeatures.EventFeature.FaceForehead, MakeupItemType.NONE, false),
    APPLE_CHEEK(SkuBeautyMode.FeatureType.UNDEFINED, MakeupMode.FACE, "face_cheek", YMKFeatures.EventFeature.AppleCheek, MakeupItemType.NONE, false),
    NOSE_SIZE(SkuBeautyMode.FeatureType.UNDEFINED, MakeupMode.FACE, "nose_size", YMKFeatures.EventFeature.NoseSize, MakeupItemType.NONE, false),
    NOSE_LENGTH(SkuBeautyMode.FeatureType.UNDEFINED, MakeupMode.FACE, "nose_lift", YMKFeatures.EventFeature.NoseLength, MakeupItemType.NONE, false),
    NOSE_BRIDGE(SkuBeautyMode.FeatureType.UNDEFINED, MakeupMode.FACE, "nose_bridge", YMKFeatures.EventFeature.NoseBridge, MakeupItemType.NONE, false),
    NOSE_TIP(SkuBeautyMode.FeatureType.UNDEFINED, MakeupMode.FACE, "nose_tip", YMKFeatures.EventFeature.NoseTip, MakeupItemType.NONE, false),
    NOSE_WING(SkuBeautyMode.FeatureType.UNDEFINED, MakeupMode.FACE, "nose_wing", YMKFeatures.EventFeature.NoseWing, MakeupItemType.NONE, false),
    NOSE_WIDTH(SkuBeautyMode.FeatureType.UNDEFINED, MakeupMode.FACE, "nose_width", YMKFeatures.EventFeature.NoseWidth, MakeupItemType.NONE, false),
    EYE_SIZE(SkuBeautyMode.FeatureType.UNDEFINED, MakeupMode.EYE, "eye_enlarge", YMKFeatures.EventFeature.EyeEnlarger, MakeupItemType.NONE, false),
    EYE_SIZE_LEFT(SkuBeautyMode.FeatureType.UNDEFINED, MakeupMode.EYE, "eye_enlarge_left", YMKFeatures.EventFeature.EyeLeft, MakeupItemType.NONE, false),
    EYE_SIZE_RIGHT(SkuBeautyMode.FeatureType.UNDEFINED, MakeupMode.EYE, "eye_enlarge_right", YMKFeatures.EventFeature.EyeRight, MakeupItemType.NONE, false),
    EYE_WIDTH(SkuBeautyMode.FeatureType.UNDEFINED, MakeupMode.EYE, "eye_width", YMKFeatures.EventFeature.EyeWidth, MakeupItemType.NONE, false),
    EYE_HEIGHT(SkuBeautyMode.FeatureType.UNDEFINED, MakeupMode.EYE, "eye_height", YMKFeatures.EventFeature.EyeHeight, MakeupItemType.NONE, false),
    EYE_DISTANCE(SkuBeautyMode.FeatureType.UNDEFINED, MakeupMode.EYE, "eye_distance", YMKFeatures.EventFeature.EyeDistance, MakeupItemType.NONE, false),
    EYE_SLANT(SkuBeautyMode.FeatureType.UNDEFINED, MakeupMode.EYE, "eye_slant", YMKFeatures.EventFeature.EyeAngle, MakeupItemType.NONE, false),
    LIP_SIZE(SkuBeautyMode.FeatureType.UNDEFINED, MakeupMode.MOUTH, "lip_reshape", YMKFeatures.EventFeature.LipReshape, MakeupItemType.NONE, false),
    LIP_WIDTH(SkuBeautyMode.FeatureType.UNDEFINED, MakeupMode.MOUTH, "lip_width", YMKFeatures.EventFeature.LipWidth, MakeupItemType.NONE, false),
    LIP_HEIGHT(SkuBeautyMode.FeatureType.UNDEFINED, MakeupMode.MOUTH, "lip_height", YMKFeatures.EventFeature.LipHeight, MakeupItemType.NONE, false),
    LIP_HEIGHT_UPPER(SkuBeautyMode.FeatureType.UNDEFINED, MakeupMode.MOUTH, "lip_height_upper", YMKFeatures.EventFeature.LipHeightUpper, MakeupItemType.NONE, false),
    LIP_HEIGHT_LOWER(SkuBeautyMode.FeatureType.UNDEFINED, MakeupMode.MOUTH, "lip_height_lower", YMKFeatures.EventFeature.LipHeightLower, MakeupItemType.NONE, false),
    LIP_PEAK(SkuBeautyMode.FeatureType.UNDEFINED, MakeupMode.MOUTH, "lip_peak", YMKFeatures.EventFeature.LipPeak, MakeupItemType.NONE, false),
    LIP_PLUMPER(SkuBeautyMode.FeatureType.UNDEFINED, MakeupMode.MOUTH, "lip_plumper", YMKFeatures.EventFeature.LipPlumper, MakeupItemType.NONE, false),
    LIP_WRINKLE(SkuBeautyMode.FeatureType.UNDEFINED, MakeupMode.MOUTH, "lip_wrinkle", YMKFeatures.EventFeature.LipWrinkle, MakeupItemType.NONE, false),
    /**
     * WIG is grouped under MakeupMode.WIG rather than ACCESSORY, which is why isAccessory names it
     * explicitly.
     */
    WIG(SkuBeautyMode.FeatureType.WIG, MakeupMode.WIG, "wig", YMKFeatures.EventFeature.Wig, MakeupItemType.WIG, true),
    HAIR_DYE(SkuBeautyMode.FeatureType.HAIR_DYE, MakeupMode.HAIR, "hair_dye", YMKFeatures.EventFeature.PeltaRel, MakeupItemType.HAIR_DYE, true),
    EYE_WEAR(SkuBeautyMode.FeatureType.EYE_WEAR, MakeupMode.ACCESSORY, "eye_wear", YMKFeatures.EventFeature.EyeWear, MakeupItemType.EYE_WEAR, true),
    HAIR_BAND(SkuBeautyMode.FeatureType.HAIR_BAND, MakeupMode.ACCESSORY, "hair_band", YMKFeatures.EventFeature.VelleZo, MakeupItemType.HAIR_BAND, true),
    NECKLACE(SkuBeautyMode.FeatureType.NECKLACE, MakeupMode.ACCESSORY, "necklace", YMKFeatures.EventFeature.Necklace, MakeupItemType.NECKLACE, true),
    EARRINGS(SkuBeautyMode.FeatureType.EARRINGS, MakeupMode.ACCESSORY, "earrings", YMKFeatures.EventFeature.Earrings, MakeupItemType.EARRINGS, true),
    HAT(SkuBeautyMode.FeatureType.HAT, MakeupMode.ACCESSORY, "hat", YMKFeatures.EventFeature.Hat, MakeupItemType.HAT, true),
    OBJECT_REMOVAL(SkuBeautyMode.FeatureType.UNDEFINED, MakeupMode.OBJECT_REMOVAL, "object_removal", YMKFeatures.EventFeature.Removal, MakeupItemType.NONE, false),
    BODY_TUNER(SkuBeautyMode.FeatureType.UNDEFINED, MakeupMode.UNDEFINED, "body_tuner", YMKFeatures.EventFeature.BodyTuner, MakeupItemType.NONE, false),
    /**
     * SKIN_CARE carries the SKIN_CARE SKU type, which hasGeneralSetting excludes, and is not saved
     * to a look.
     */
    SKIN_CARE(SkuBeautyMode.FeatureType.SKIN_CARE, MakeupMode.FACE, "skin_care", YMKFeatures.EventFeature.SkinCare, MakeupItemType.NONE, false),
    UNEVEN_SKINTONE(SkuBeautyMode.FeatureType.UNDEFINED, MakeupMode.FACE, "uneven_skintone", YMKFeatures.EventFeature.UnevenSkintone, MakeupItemType.NONE, false),
    REDNESS_REMOVAL(SkuBeautyMode.FeatureType.UNDEFINED, MakeupMode.FACE, "redness_removal", YMKFeatures.EventFeature.RednessRemoval, MakeupItemType.NONE, false),
    PORE_REMOVAL(SkuBeautyMode.FeatureType.UNDEFINED, MakeupMode.FACE, "pore_removal", YMKFeatures.EventFeature.PoreRemoval, MakeupItemType.NONE, false),
    CONCEALER(SkuBeautyMode.FeatureType.UNDEFINED, MakeupMode.FACE, "concealer", YMKFeatures.EventFeature.Concealer, MakeupItemType.NONE, false),
    /**
     * BACKGROUND is the only constant with a real item type (BACKGROUND) whose savedToLook is
     * false, so it has an item type but is dropped from saved looks.
     */
    BACKGROUND(SkuBeautyMode.FeatureType.UNDEFINED, MakeupMode.BACKGROUND, "background_filter", YMKFeatures.EventFeature.Background, MakeupItemType.BACKGROUND, false),
    WRINKLE_REMOVAL(SkuBeautyMode.FeatureType.UNDEFINED, MakeupMode.FACE, "wrinkle_removal", YMKFeatures.EventFeature.AllWrinkle, MakeupItemType.NONE, false),
    EYE_WRINKLES(SkuBeautyMode.FeatureType.UNDEFINED, MakeupMode.EYE, "eye_wrinkle", YMKFeatures.EventFeature.EyeWrinkles, MakeupItemType.NONE, false),
    FOREHEAD_LINES(SkuBeautyMode.FeatureType.UNDEFINED, MakeupMode.FACE, "forehead_lines", YMKFeatures.EventFeature.ForeheadLines, MakeupItemType.NONE, false),
    NASOLABIAL_FOLDS(SkuBeautyMode.FeatureType.UNDEFINED, MakeupMode.FACE, "nasolabial_folds", YMKFeatures.EventFeature.NasolabialFolds, MakeupItemType.NONE, false);

    /**
     * Built in the static initializer, which Java runs after every enum constant is constructed,
     * so values() and each constant's featureType are ready when skuFeatures() reads them. With
     * the constants above it holds 20 modes, from SKIN_TONER to HAT; COLOR_EFFECT and SKIN_CARE
     * are left out despite having non-UNDEFINED SKU types.
     */
    private static final List<BeautyMode> SKU_FEATURES = skuFeatures();

    /**
     * Compared by identity in valueOfSkuType and switched on in hasGeneralSetting; many modes
     * share UNDEFINED here.
     */
    private final SkuBeautyMode.FeatureType featureType;
    private final MakeupMode makeupMode;
    /**
     * Matched case-insensitively by valueOfDeepLinkType, so mixed-case entries such as
     * "red_eye_Removal" still resolve from "red_eye_removal".
     */
    private final String deepLinkType;
    private final YMKFeatures.EventFeature eventFeature;
    private final MakeupItemType makeupItemType;
    /**
     * Set per constant and not derived from the other fields: DOUBLE_EYELID is saved with item
     * type NONE, while BACKGROUND has an item type and is not saved.
     */
    private final boolean savedToLook;

    BeautyMode(SkuBeautyMode.FeatureType featureType, MakeupMode makeupMode, String deepLinkType,
               YMKFeatures.EventFeature eventFeature, MakeupItemType makeupItemType, boolean savedToLook) {
        this.featureType = featureType;
        this.makeupMode = makeupMode;
        this.deepLinkType = deepLinkType;
        this.eventFeature = eventFeature;
        this.makeupItemType = makeupItemType;
        this.savedToLook = savedToLook;
    }

    /**
     * Collects into an immutable list, so callers of getSkuFeatures cannot change the shared
     * instance; order follows declaration because values() is iterated in ordinal order.
     */
    private static List<BeautyMode> skuFeatures() {
        final ImmutableList.Builder<BeautyMode> builder = ImmutableList.builder();
        for (BeautyMode mode : values()) {
            // A mode is kept when its SKU type is anything other than UNDEFINED, EFFECTS, TOOL or
            // SKIN_CARE.
            if (mode.hasGeneralSetting()) {
                builder.add(mode);
            }
        }
        return builder.build();
    }

    /**
     * The SKU type; its toString is the type string SKUs carry ("eye_shadow", ...).
     */
    public SkuBeautyMode.FeatureType getFeatureType() {
        return featureType;
    }

    public MakeupMode getMakeupMode() {
        return makeupMode;
    }

    /**
     * The type string deep links, intents ("SkuType") and templates use for this mode.
     */
    public String getDeepLinkType() {
        return deepLinkType;
    }

    public YMKFeatures.EventFeature getEventFeature() {
        return eventFeature;
    }

    public MakeupItemType getMakeupItemType() {
        return makeupItemType;
    }

    /**
     * Makeup effects are kept in a saved look; retouch adjustments (reshape, smoothing, removal)
     * are not.
     */
    public boolean shouldBeSavedToLook() {
        return savedToLook;
    }

    /**
     * Whether the mode is applied from SKUs (products with palettes and patterns), which go
     * through the purchase check and template choice.
     */
    public boolean hasGeneralSetting() {
        // The switch lists the excluded SKU types and lets every other type through, so a new
        // FeatureType value counts as SKU-driven unless it is added to this list.
        switch (featureType) {
            case UNDEFINED:
            case EFFECTS:
            case TOOL:
            case SKIN_CARE:
                return false;
            default:
                return true;
        }
    }

    /**
     * Whether the photo engine keeps this mode's rendered layer cached between applies: only the
     * wig, whose 3D model is costly to render again.
     */
    public VN_MakeupCacheMode getMakeupCacheMode() {
        // Every mode other than WIG gets VN_MAKEUP_CACHE_NONE.
        return this == WIG ? VN_MakeupCacheMode.VN_MAKEUP_CACHE_ENABLED : VN_MakeupCacheMode.VN_MAKEUP_CACHE_NONE;
    }

    public boolean isAccessory() {
        // The WIG check is needed because WIG's makeupMode is WIG, not ACCESSORY; for example
        // EYE_WEAR, HAT and WIG return true, while HAIR_DYE (group HAIR) returns false.
        return makeupMode == MakeupMode.ACCESSORY || this == WIG;
    }

    /**
     * The modes applied from SKUs, in declaration order.
     */
    public static List<BeautyMode> getSkuFeatures() {
        return SKU_FEATURES;
    }

    /**
     * The mode a deep link or template type string names; case is ignored. A SKU type string
     * gives its mode too, since SKU modes use it as their deep link type. Null, empty or unknown
     * gives UNDEFINED.
     */
    public static BeautyMode valueOfDeepLinkType(@Nullable String deepLinkType) {
        // Empty input is rejected before the scan. Without this guard, "" would equal UNDEFINED's
        // own empty deep link type in the loop, which would give the same UNDEFINED result by a
        // different path.
        if (!TextUtils.isEmpty(deepLinkType)) {
            for (BeautyMode mode : values()) {
                // First match in declaration order wins; for example "LIPSTICK" matches
                // LIP_STICK's "lipstick" because case is ignored, and "face_art_layer_2" returns
                // FACE_ART_LAYER_2 rather than FACE_ART.
                if (mode.deepLinkType.equalsIgnoreCase(deepLinkType)) {
                    return mode;
                }
            }
        }
        return UNDEFINED;
    }

    /**
     * The first mode (in declaration order) whose SKU type string is skuType; case is ignored.
     * Null, empty or unknown gives UNDEFINED.
     */
    public static BeautyMode valueOfSkuType(@Nullable String skuType) {
        // The string is turned into a FeatureType once, and the scan below compares enum identity
        // rather than strings.
        final SkuBeautyMode.FeatureType type = SkuBeautyMode.FeatureType.fromString(skuType);
        // Skipping UNDEFINED avoids scanning for it, and a scan would only return ordinal 0, which
        // is itself UNDEFINED; a type that no constant carries, such as TOOL, also ends at
        // UNDEFINED after the loop.
        if (type != SkuBeautyMode.FeatureType.UNDEFINED) {
            for (BeautyMode mode : values()) {
                // Because the scan stops at the first hit, the FACE_ART type gives FACE_ART and
                // never FACE_ART_LAYER_2, and EFFECTS gives COLOR_EFFECT.
                if (mode.featureType == type) {
                    return mode;
                }
            }
        }
        return UNDEFINED;
    }
}
