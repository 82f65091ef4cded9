/*
 * Pairs each item variant with a lower-case type string and an event feature, and ties variants to
 * their parent beauty modes through one fixed table in isSubTypeOf. belongsTo, getPrimaryType and
 * fromName all consult that table, so a new sub type must be added there to be recognised under
 * any mode. fromName narrows the constants to those belonging to the given mode, returns an exact
 * name match at once, and otherwise keeps the longest type string contained in the input.
 */
package com.pf.ymk.model;

import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.google.common.collect.ImmutableList;

import java.util.List;

/**
 * The variant of a beauty mode an item is made for: fake eyelashes or mascara, highlight or
 * contour, and the single adjustments of the reshape and wrinkle panels.
 */
public enum ItemSubType {
    NONE("", YMKFeatures.EventFeature.UNDEFINED),
    EYELASHES("eyelashes", YMKFeatures.EventFeature.FakeEyelashes),
    MASCARA("mascara", YMKFeatures.EventFeature.Mascara),
    HIGHLIGHT("highlight", YMKFeatures.EventFeature.FaceHighlight),
    CONTOUR("contour", YMKFeatures.EventFeature.FaceContourPattern),
    HIGHLIGHT_CONTOUR("highlight_contour", YMKFeatures.EventFeature.HighlightContour),
    FACE_RESHAPE("face_reshaper", YMKFeatures.EventFeature.FaceReshaper),
    FACE_RESHAPE_LEFT("face_reshaper_left", YMKFeatures.EventFeature.FaceReshaperLeft),
    FACE_RESHAPE_RIGHT("face_reshaper_right", YMKFeatures.EventFeature.FaceReshaperRight),
    FACE_WIDTH("face_width", YMKFeatures.EventFeature.FaceWidth),
    FACE_JAW("face_jaw", YMKFeatures.EventFeature.FaceJaw),
    FACE_CHEEKBONE("face_cheekbone", YMKFeatures.EventFeature.FaceCheekbone),
    FACE_FOREHEAD("face_forehead", YMKFeatures.EventFeature.FaceForehead),
    APPLE_CHEEK("face_cheek", YMKFeatures.EventFeature.AppleCheek),
    CHIN_RESHAPE("chin_reshape", YMKFeatures.EventFeature.ChinReshaper),
    CHIN_RESHAPE_LEFT("chin_reshape_left", YMKFeatures.EventFeature.ChinReshaperLeft),
    CHIN_RESHAPE_RIGHT("chin_reshape_right", YMKFeatures.EventFeature.ChinReshaperRight),
    CHIN_LENGTH("chin_length", YMKFeatures.EventFeature.ChinLength),
    EYE_SIZE("eye_enlarge", YMKFeatures.EventFeature.EyeEnlarger),
    EYE_SIZE_LEFT("eye_enlarge_left", YMKFeatures.EventFeature.EyeLeft),
    EYE_SIZE_RIGHT("eye_enlarge_right", YMKFeatures.EventFeature.EyeRight),
    EYE_WIDTH("eye_width", YMKFeatures.EventFeature.EyeWidth),
    EYE_HEIGHT("eye_height", YMKFeatures.EventFeature.EyeHeight),
    EYE_DISTANCE("eye_distance", YMKFeatures.EventFeature.EyeDistance),
    EYE_SLANT("eye_slant", YMKFeatures.EventFeature.EyeAngle),
    NOSE_SIZE("nose_size", YMKFeatures.EventFeature.NoseSize),
    NOSE_WIDTH("nose_width", YMKFeatures.EventFeature.NoseWidth),
    NOSE_LENGTH("nose_lift", YMKFeatures.EventFeature.NoseLength),
    NOSE_BRIDGE("nose_bridge", YMKFeatures.EventFeature.NoseBridge),
    NOSE_TIP("nose_tip", YMKFeatures.EventFeature.NoseTip),
    NOSE_WING("nose_wing", YMKFeatures.EventFeature.NoseWing),
    NOSE_ENHANCE("nose_enhancement", YMKFeatures.EventFeature.NoseEnhance),
    LIP_SIZE("lip_reshape", YMKFeatures.EventFeature.LipReshape),
    LIP_WIDTH("lip_width", YMKFeatures.EventFeature.LipWidth),
    LIP_HEIGHT("lip_height", YMKFeatures.EventFeature.LipHeight),
    LIP_HEIGHT_UPPER("lip_height_upper", YMKFeatures.EventFeature.LipHeightUpper),
    LIP_HEIGHT_LOWER("lip_height_lower", YMKFeatures.EventFeature.LipHeightLower),
    LIP_PEAK("lip_peak", YMKFeatures.EventFeature.LipPeak),
    LIP_PLUMPER("lip_plumper", YMKFeatures.EventFeature.LipPlumper),
    BROW_HEIGHT("brow_height", YMKFeatures.EventFeature.BrowReshape),
    BROW_THICKNESS("brow_thickness", YMKFeatures.EventFeature.BrowReshape),
    BROW_DISTANCE("brow_distance", YMKFeatures.EventFeature.BrowReshape),
    BROW_ARCH("brow_arch", YMKFeatures.EventFeature.BrowReshape),
    ALL_WRINKLE("all_wrinkle", YMKFeatures.EventFeature.AllWrinkle),
    EYE_WRINKLE("eye_wrinkle", YMKFeatures.EventFeature.EyeWrinkles),
    FOREHEAD_LINES("forehead_lines", YMKFeatures.EventFeature.ForeheadLines),
    NASOLABIAL_FOLDS("nasolabial_folds", YMKFeatures.EventFeature.NasolabialFolds),
    LIP_WRINKLE("lip_wrinkle", YMKFeatures.EventFeature.LipWrinkle);

    /**
     * All type strings are lower case, which lets fromName compare them against a lower-cased
     * input with plain equals and contains.
     */
    private final String typeName;
    private final YMKFeatures.EventFeature eventFeature;

    ItemSubType(String typeName, YMKFeatures.EventFeature eventFeature) {
        this.typeName = typeName;
        this.eventFeature = eventFeature;
    }

    /**
     * The sub type string SKUs and deep links carry, e.g. "mascara" ("" for NONE).
     */
    public String getName() {
        return typeName;
    }

    /**
     * Returns the same string as getName and getDeepLinkType; all three read typeName.
     */
    public String getTypeName() {
        return typeName;
    }

    public String getDeepLinkType() {
        return typeName;
    }

    public YMKFeatures.EventFeature getEventFeature() {
        return eventFeature;
    }

    /**
     * The SKU feature sub type strings this sub type accepts. HIGHLIGHT_CONTOUR items serve both
     * the highlight and the contour panels.
     */
    public List<String> getFeatureSubtypes() {
        switch (this) {
            case HIGHLIGHT:
            case CONTOUR:
                // For example, HIGHLIGHT gives ["highlight", "highlight_contour"], so
                // highlight-contour items are accepted by both HIGHLIGHT and CONTOUR, while
                // HIGHLIGHT_CONTOUR itself gives only its own string.
                return ImmutableList.of(typeName, HIGHLIGHT_CONTOUR.typeName);
            default:
                return ImmutableList.of(typeName);
        }
    }

    /**
     * Whether this sub type is a variant of the given mode (NONE belongs to every mode).
     */
    public boolean belongsTo(@Nullable BeautyMode mode) {
        // && binds tighter than ||, so NONE is true even for a null mode, and any other sub type
        // is false for null; LIP_WRINKLE belongs to WRINKLE_REMOVAL, but not to the LIP_WRINKLE
        // mode, which isSubTypeOf does not list.
        return this == NONE || mode != null && isSubTypeOf(mode, this);
    }

    /**
     * The beauty mode this sub type is edited as: a wrinkle part is its own mode (forehead lines,
     * eye wrinkles, smile lines, all wrinkles), any other variant the mode it belongs to;
     * UNDEFINED for NONE.
     */
    public BeautyMode getPrimaryType() {
        switch (this) {
            case ALL_WRINKLE: return BeautyMode.WRINKLE_REMOVAL;
            case FOREHEAD_LINES: return BeautyMode.FOREHEAD_LINES;
            case EYE_WRINKLE: return BeautyMode.EYE_WRINKLES;
            case NASOLABIAL_FOLDS: return BeautyMode.NASOLABIAL_FOLDS;
            case LIP_WRINKLE: return BeautyMode.LIP_WRINKLE;
            case NONE: return BeautyMode.UNDEFINED;
            default:
                // The parent sets in isSubTypeOf do not overlap, so the order of this array does
                // not change the result; WRINKLE_REMOVAL is absent because its sub types are
                // handled by the cases above. With the current constants every remaining sub type
                // finds a mode here, for example BROW_ARCH gives EYE_BROW_SHAPE and NOSE_ENHANCE
                // gives CONTOUR_NOSE.
                for (BeautyMode mode : new BeautyMode[]{BeautyMode.EYE_LASHES, BeautyMode.FACE_CONTOUR, BeautyMode.FACE_RESHAPE,
                        BeautyMode.EYE_SIZE, BeautyMode.CONTOUR_NOSE, BeautyMode.LIP_SIZE, BeautyMode.EYE_BROW_SHAPE}) {
                    if (isSubTypeOf(mode, this)) {
                        return mode;
                    }
                }
                return BeautyMode.UNDEFINED;
        }
    }

    private static boolean isSubTypeOf(BeautyMode mode, ItemSubType type) {
        // Any mode not listed, such as BLUSH, has no variants, so only NONE belongs to it.
        switch (mode) {
            case EYE_LASHES:
                return type == EYELASHES || type == MASCARA;
            case FACE_CONTOUR:
                return type == HIGHLIGHT || type == CONTOUR || type == HIGHLIGHT_CONTOUR;
            case FACE_RESHAPE:
                return type == FACE_RESHAPE || type == FACE_RESHAPE_LEFT || type == FACE_RESHAPE_RIGHT || type == FACE_WIDTH || type == FACE_JAW || type == FACE_CHEEKBONE || type == FACE_FOREHEAD || type == APPLE_CHEEK || type == CHIN_RESHAPE || type == CHIN_RESHAPE_LEFT || type == CHIN_RESHAPE_RIGHT || type == CHIN_LENGTH;
            case EYE_SIZE:
                return type == EYE_SIZE || type == EYE_SIZE_LEFT || type == EYE_SIZE_RIGHT || type == EYE_WIDTH || type == EYE_HEIGHT || type == EYE_DISTANCE || type == EYE_SLANT;
            case CONTOUR_NOSE:
                return type == NOSE_SIZE || type == NOSE_WIDTH || type == NOSE_LENGTH || type == NOSE_BRIDGE || type == NOSE_TIP || type == NOSE_WING || type == NOSE_ENHANCE;
            case LIP_SIZE:
                return type == LIP_SIZE || type == LIP_WIDTH || type == LIP_HEIGHT || type == LIP_HEIGHT_UPPER || type == LIP_HEIGHT_LOWER || type == LIP_PEAK || type == LIP_PLUMPER;
            case EYE_BROW_SHAPE:
                return type == BROW_HEIGHT || type == BROW_THICKNESS || type == BROW_DISTANCE || type == BROW_ARCH;
            case WRINKLE_REMOVAL:
                return type == ALL_WRINKLE || type == EYE_WRINKLE || type == FOREHEAD_LINES || type == NASOLABIAL_FOLDS || type == LIP_WRINKLE;
            default:
                return false;
        }
    }

    /**
     * The sub type of the mode named by a sub type string, item name or item id. The string
     * matches a sub type name, ignoring case, or contains it (item names like
     * "mascara_black_01"); longer names are tried first, so "highlight_contour" wins over
     * "highlight". Null, empty or unmatched gives NONE.
     */
    public static ItemSubType fromName(@Nullable BeautyMode mode, @Nullable String name) {
        if (TextUtils.isEmpty(name)) {
            return NONE;
        }
        // Locale.US keeps lower-casing fixed regardless of the device locale, so characters like
        // 'I' always become 'i' and match the type strings.
        final String lower = name.toLowerCase(java.util.Locale.US);
        ItemSubType found = NONE;
        for (ItemSubType type : values()) {
            // A null mode makes belongsTo false for every constant except NONE, so fromName with a
            // null mode always returns NONE.
            if (type == NONE || !type.belongsTo(mode)) {
                continue;
            }
            // An exact match returns at once, ahead of any longer name that might also be
            // contained in the input.
            if (type.typeName.equals(lower)) {
                return type;
            }
            // The strict > keeps the earlier constant when two contained names have equal length.
            // For example, with mode FACE_CONTOUR and "highlight_contour_01", HIGHLIGHT (9 chars)
            // is found first, CONTOUR (7) is not longer, and HIGHLIGHT_CONTOUR (17) replaces it;
            // with EYE_LASHES and "mascara_black_01" only MASCARA is contained.
            if (lower.contains(type.typeName) && type.typeName.length() > found.typeName.length()) {
                found = type;
            }
        }
        return found;
    }
}
