package com.pf.ymk.model;

import android.text.TextUtils;

import androidx.annotation.Nullable;

/**
 * Feature names the analytics events report.
 */
public final class YMKFeatures {
    private YMKFeatures() {
    }

    /**
     * The feature an event reports: the sub type's own feature where it has one (fake eyelashes
     * vs mascara, highlight vs contour), else the mode's.
     */
    public static EventFeature getEventFeature(BeautyMode mode, @Nullable ItemSubType subType) {
        if (subType != null && subType != ItemSubType.NONE && subType.getEventFeature() != EventFeature.UNDEFINED) {
            return subType.getEventFeature();
        }
        return mode.getEventFeature();
    }

    /**
     * Case-insensitive match on the feature name; null, empty or unknown gives UNDEFINED.
     */
    public static EventFeature fromFeatureName(@Nullable CharSequence featureName) {
        if (!TextUtils.isEmpty(featureName)) {
            for (EventFeature feature : EventFeature.values()) {
                if (feature.featureName.equalsIgnoreCase(featureName.toString())) {
                    return feature;
                }
            }
        }
        return EventFeature.UNDEFINED;
    }

    public enum EventFeature {
        UNDEFINED(""),
        Looks("Looks"),
        EyeShadow("EyeShadow"),
        EyeLiner("EyeLiner"),
        Eyelashes("Eyelashes"),
        FakeEyelashes("FakeEyelashes"),
        Mascara("Mascara"),
        Eyebrows("Eyebrows"),
        EyeColor("EyeColor"),
        DoubleEyelid("DoubleEyelid"),
        EyeSparkle("EyeSparkle"),
        LipColor("LipColor"),
        LipArt("LipArt"),
        Blush("Blush"),
        Foundation("Foundation"),
        FaceContourPattern("FaceContourPattern"),
        FaceHighlight("FaceHighlight"),
        HighlightContour("HighlightContour"),
        FaceArt("FaceArt"),
        Mustache("Mustache"),
        PeltaRel("PeltaRel"),
        Wig("Wig"),
        EyeWear("EyeWear"),
        VelleZo("VelleZo"),
        Necklace("Necklace"),
        Earrings("Earrings"),
        Hat("Hat"),
        Effect("Effect"),
        Background("Background"),
        Animation("Animation"),
        PriviLix("PriviLix"),
        Removal("Removal"),
        SkinSmoothener("SkinSmoothener"),
        BlemishRemoval("BlemishRemoval"),
        ShineRemoval("ShineRemoval"),
        RedEyeRemoval("RedEyeRemoval"),
        EyeBagRemoval("EyeBagRemoval"),
        TeethWhitener("TeethWhitener"),
        Smile("Smile"),
        SkinCare("SkinCare"),
        UnevenSkintone("UnevenSkintone"),
        RednessRemoval("RednessRemoval"),
        PoreRemoval("PoreRemoval"),
        DarkCircle("DarkCircle"),
        Concealer("Concealer"),
        AllWrinkle("AllWrinkle"),
        EyeWrinkles("EyeWrinkles"),
        ForeheadLines("ForeheadLines"),
        NasolabialFolds("NasolabialFolds"),
        LipWrinkle("LipWrinkle"),
        LipPlumper("LipPlumper"),
        BodyTuner("BodyTuner"),
        FaceReshaper("FaceReshaper"),
        FaceReshaperLeft("FaceReshaperLeft"),
        FaceReshaperRight("FaceReshaperRight"),
        FaceWidth("FaceWidth"),
        FaceJaw("FaceJaw"),
        FaceCheekbone("FaceCheekbone"),
        FaceForehead("FaceForehead"),
        AppleCheek("AppleCheek"),
        ChinReshaper("ChinReshaper"),
        ChinReshaperLeft("ChinReshaperLeft"),
        ChinReshaperRight("ChinReshaperRight"),
        ChinLength("ChinLength"),
        EyeEnlarger("EyeEnlarger"),
        EyeLeft("EyeLeft"),
        EyeRight("EyeRight"),
        EyeWidth("EyeWidth"),
        EyeHeight("EyeHeight"),
        EyeDistance("EyeDistance"),
        EyeAngle("EyeAngle"),
        NoseSize("NoseSize"),
        NoseWidth("NoseWidth"),
        NoseLength("NoseLength"),
        NoseBridge("NoseBridge"),
        NoseTip("NoseTip"),
        NoseWing("NoseWing"),
        NoseEnhance("NoseEnhance"),
        LipReshape("LipReshape"),
        LipWidth("LipWidth"),
        LipHeight("LipHeight"),
        LipHeightUpper("LipHeightUpper"),
        LipHeightLower("LipHeightLower"),
        LipPeak("LipPeak"),
        BrowReshape("BrowReshape");

        private final String featureName;

        EventFeature(String featureName) {
            this.featureName = featureName;
        }

        /**
         * The name events carry, e.g. "EyeShadow" ("" for UNDEFINED).
         */
        public String getName() {
            return featureName;
        }

        public String getFeatureName() {
            return featureName;
        }

        /**
         * The feature room (page) name: the feature name in lower case.
         */
        public String getFeatureRoomName() {
            return featureName.toLowerCase(java.util.Locale.US);
        }

        /**
         * Prefix of the per-feature parameter keys, e.g. "EyeShadow_".
         */
        public String getKeyPrefix() {
            return featureName + "_";
        }

        public boolean isEmpty() {
            return this == UNDEFINED;
        }
    }
}
