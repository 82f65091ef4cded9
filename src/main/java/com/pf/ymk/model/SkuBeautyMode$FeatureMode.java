package com.pf.ymk.model;

import androidx.annotation.Nullable;

public enum SkuBeautyMode$FeatureMode {
        BLUSH(SkuBeautyMode$FeatureType.BLUSH, ItemSubType.NONE, "Blush", ActionButtonColor.GREEN),
        SKIN_TONE(SkuBeautyMode$FeatureType.SKIN_TONE, ItemSubType.NONE, "Foundation", ActionButtonColor.RED),
        EYE_SHADOW(SkuBeautyMode$FeatureType.EYE_SHADOW,
                ItemSubType.NONE, "EyeShadow", ActionButtonColor.NO_BG),
        EYE_CONTACT(SkuBeautyMode$FeatureType.EYE_CONTACT, ItemSubType.NONE, "EyeColor", ActionButtonColor.RED),
        EYE_BROW(SkuBeautyMode$FeatureType.EYE_BROW, ItemSubType.NONE, "Eyebrows", ActionButtonColor.RED),
        EYE_LINE(SkuBeautyMode$FeatureType.EYE_LINE, ItemSubType.NONE, "EyeLiner", ActionButtonColor.RED),
        /**
         * EYE_LASHES, MASCARA and EYE_LASHES_MASCARA_MIX share the EYE_LASH type and differ only
         * by sub type. Keep each (type, sub type) pair unique, or lookups will reach only one of
         * them.
         */
        EYE_LASHES(SkuBeautyMode$FeatureType.EYE_LASH, ItemSubType.EYELASHES, "EyeLash", ActionButtonColor.NO_BG),
        MASCARA(SkuBeautyMode$FeatureType.EYE_LASH, ItemSubType.MASCARA, "Mascara", ActionButtonColor.RED),
        EYE_LASHES_MASCARA_MIX(SkuBeautyMode$FeatureType.EYE_LASH, ItemSubType.NONE, "Mascara", ActionButtonColor.RED),
        LIPSTICK(SkuBeautyMode$FeatureType.LIPSTICK, ItemSubType.NONE, "Lip", ActionButtonColor.GREEN),
        WIG(SkuBeautyMode$FeatureType.WIG, ItemSubType.NONE, null, ActionButtonColor.NO_BG),
        HAIR_DYE(SkuBeautyMode$FeatureType.HAIR_DYE, ItemSubType.NONE, "HairColor", ActionButtonColor.RED),
        EYE_WEAR(SkuBeautyMode$FeatureType.EYE_WEAR, ItemSubType.NONE, null, ActionButtonColor.NO_BG),
        HAIR_BAND(SkuBeautyMode$FeatureType.HAIR_BAND, ItemSubType.NONE, null, ActionButtonColor.NO_BG),
        NECKLACE(SkuBeautyMode$FeatureType.NECKLACE, ItemSubType.NONE, null, ActionButtonColor.NO_BG),
        EARRINGS(SkuBeautyMode$FeatureType.EARRINGS, ItemSubType.NONE, null, ActionButtonColor.NO_BG),
        HAT(SkuBeautyMode$FeatureType.HAT, ItemSubType.NONE, null, ActionButtonColor.NO_BG),

        FACE_CONTOUR_PATTERN(SkuBeautyMode$FeatureType.FACE_CONTOUR_PATTERN, ItemSubType.CONTOUR, "Contour", ActionButtonColor.NO_BG),

        FACE_HIGHLIGHT(SkuBeautyMode$FeatureType.FACE_CONTOUR_PATTERN, ItemSubType.HIGHLIGHT, "Highlight", ActionButtonColor.NO_BG),

        UNDEFINED(SkuBeautyMode$FeatureType.UNDEFINED, ItemSubType.NONE, null, ActionButtonColor.UNDEFINED);

        private final SkuBeautyMode$FeatureType mType;
        private final ItemSubType mSubType;
        private final String mPerfectImagePrefix;
        private final ActionButtonColor mActionButtonColor;

        SkuBeautyMode$FeatureMode(@Nullable SkuBeautyMode$FeatureType type, ItemSubType subType, String perfectImagePrefix, ActionButtonColor actionButtonColor) {
            mType = type;
            mSubType = subType;
            mPerfectImagePrefix = perfectImagePrefix;
            mActionButtonColor = actionButtonColor;
        }

        /**
         * Returns the mode with the given type and sub type, or {@link #UNDEFINED} if none matches.
         */
        public static SkuBeautyMode$FeatureMode findByTypeAndSubType(SkuBeautyMode$FeatureType type, ItemSubType subType) {
            final SkuBeautyMode$FeatureMode[] modes = values();
            for (SkuBeautyMode$FeatureMode mode : modes) {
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

        public SkuBeautyMode$FeatureType getType() {
            return mType;
        }

        public enum ActionButtonColor {
            RED,
            GREEN,
            NO_BG,
            UNDEFINED
        }
    }
