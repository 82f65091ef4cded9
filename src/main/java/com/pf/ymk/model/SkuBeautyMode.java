package com.pf.ymk.model;

import android.text.TextUtils;

import androidx.annotation.Nullable;

/**
 * The SKU side of a beauty mode: the product type a SKU carries (FeatureType, whose toString is
 * the type string the SKU server and deep links use) and the type/sub type pair a palette panel
 * shows (FeatureMode).
 */
public final class SkuBeautyMode {
    private SkuBeautyMode() {
    }

    public enum FeatureType {
        UNDEFINED(""),
        EYE_SHADOW("eye_shadow"),
        EYE_LINE("eye_line"),
        EYE_LASH("eye_lash"),
        EYE_BROW("eye_brow"),
        EYE_CONTACT("eye_contact"),
        LIPSTICK("lipstick"),
        LIP_ART("lip_art"),
        BLUSH("blush"),
        SKIN_TONE("skin_toner"),
        FACE_CONTOUR_PATTERN("face_contour_pattern"),
        FACE_ART("face_art"),
        MUSTACHE("mustache"),
        HAIR_DYE("hair_dye"),
        WIG("wig"),
        EYE_WEAR("eye_wear"),
        HAIR_BAND("hair_band"),
        NECKLACE("necklace"),
        EARRINGS("earrings"),
        HAT("hat"),
        SKIN_CARE("skin_care"),
        EFFECTS("effects"),
        TOOL("tool");

        private final String typeName;

        FeatureType(String typeName) {
            this.typeName = typeName;
        }

        /**
         * Case-insensitive match on the type string; null, empty or unknown gives UNDEFINED.
         */
        public static FeatureType fromString(@Nullable String typeName) {
            if (!TextUtils.isEmpty(typeName)) {
                for (FeatureType type : values()) {
                    if (type.typeName.equalsIgnoreCase(typeName)) {
                        return type;
                    }
                }
            }
            return UNDEFINED;
        }

        /**
         * The type string, e.g. "eye_shadow" ("" for UNDEFINED).
         */
        @Override
        public String toString() {
            return typeName;
        }
    }

    public enum FeatureMode {
        BLUSH(FeatureType.BLUSH, ItemSubType.NONE, "Blush", ActionButtonColor.GREEN),
        SKIN_TONE(FeatureType.SKIN_TONE, ItemSubType.NONE, "Foundation", ActionButtonColor.RED),
        EYE_SHADOW(FeatureType.EYE_SHADOW,
                ItemSubType.NONE, "EyeShadow", ActionButtonColor.NO_BG),
        EYE_CONTACT(FeatureType.EYE_CONTACT, ItemSubType.NONE, "EyeColor", ActionButtonColor.RED),
        EYE_BROW(FeatureType.EYE_BROW, ItemSubType.NONE, "Eyebrows", ActionButtonColor.RED),
        EYE_LINE(FeatureType.EYE_LINE, ItemSubType.NONE, "EyeLiner", ActionButtonColor.RED),
        /**
         * EYE_LASHES, MASCARA and EYE_LASHES_MASCARA_MIX share the EYE_LASH type and differ only
         * by sub type. Keep each (type, sub type) pair unique, or lookups will reach only one of
         * them.
         */
        EYE_LASHES(FeatureType.EYE_LASH, ItemSubType.EYELASHES, "EyeLash", ActionButtonColor.NO_BG),
        MASCARA(FeatureType.EYE_LASH, ItemSubType.MASCARA, "Mascara", ActionButtonColor.RED),
        EYE_LASHES_MASCARA_MIX(FeatureType.EYE_LASH, ItemSubType.NONE, "Mascara", ActionButtonColor.RED),
        LIPSTICK(FeatureType.LIPSTICK, ItemSubType.NONE, "Lip", ActionButtonColor.GREEN),
        WIG(FeatureType.WIG, ItemSubType.NONE, null, ActionButtonColor.NO_BG),
        HAIR_DYE(FeatureType.HAIR_DYE, ItemSubType.NONE, "HairColor", ActionButtonColor.RED),
        EYE_WEAR(FeatureType.EYE_WEAR, ItemSubType.NONE, null, ActionButtonColor.NO_BG),
        HAIR_BAND(FeatureType.HAIR_BAND, ItemSubType.NONE, null, ActionButtonColor.NO_BG),
        NECKLACE(FeatureType.NECKLACE, ItemSubType.NONE, null, ActionButtonColor.NO_BG),
        EARRINGS(FeatureType.EARRINGS, ItemSubType.NONE, null, ActionButtonColor.NO_BG),
        HAT(FeatureType.HAT, ItemSubType.NONE, null, ActionButtonColor.NO_BG),

        FACE_CONTOUR_PATTERN(FeatureType.FACE_CONTOUR_PATTERN, ItemSubType.CONTOUR, "Contour", ActionButtonColor.NO_BG),

        FACE_HIGHLIGHT(FeatureType.FACE_CONTOUR_PATTERN, ItemSubType.HIGHLIGHT, "Highlight", ActionButtonColor.NO_BG),

        UNDEFINED(FeatureType.UNDEFINED, ItemSubType.NONE, null, ActionButtonColor.UNDEFINED);

        private final FeatureType mType;
        private final ItemSubType mSubType;
        private final String mPerfectImagePrefix;
        private final ActionButtonColor mActionButtonColor;

        FeatureMode(@Nullable FeatureType type, ItemSubType subType, String perfectImagePrefix, ActionButtonColor actionButtonColor) {
            mType = type;
            mSubType = subType;
            mPerfectImagePrefix = perfectImagePrefix;
            mActionButtonColor = actionButtonColor;
        }

        /**
         * Returns the mode with the given type and sub type, or {@link #UNDEFINED} if none matches.
         */
        public static FeatureMode findByTypeAndSubType(FeatureType type, ItemSubType subType) {
            final FeatureMode[] modes = values();
            for (FeatureMode mode : modes) {
                // The first constant in declaration order wins. For example, (EYE_LASH, NONE)
                // gives EYE_LASHES_MASCARA_MIX, while (FACE_CONTOUR_PATTERN, NONE) matches no
                // constant.
                if (mode.mType == type && mode.mSubType == subType) {
                    return mode;
                }
            }
            // A null type also ends up here, because no constant has a null type.
            return UNDEFINED;
        }


        public ActionButtonColor getActionButtonColor() {
            return mActionButtonColor;
        }

        /**
         * This is null for WIG, EYE_WEAR, HAIR_BAND, NECKLACE, EARRINGS, HAT and UNDEFINED, so
         * callers must handle null. MASCARA and EYE_LASHES_MASCARA_MIX both return "Mascara", so
         * the prefix alone does not identify a mode.
         */
        public String getPerfectImagePrefix() {
            return mPerfectImagePrefix;
        }

        public ItemSubType getSubType() {
            return mSubType;
        }

        public FeatureType getType() {
            return mType;
        }

        public enum ActionButtonColor {
            RED,
            GREEN,
            NO_BG,
            UNDEFINED
        }
    }
}
