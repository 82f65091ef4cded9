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

    /**
     * Do not reorder: the order is fixed by YMKApplyBaseEvent.addIntensityValue's ordinal cases.
     */
    public enum EventFeature {
        EyeSparkle("EyeSparkle"),
        SkinSmoothener("SkinSmoothener"),
        UNDEFINED(""),
        Looks("Looks"),
        ChinReshaper("ChinReshaper"),
        ChinReshaperLeft("ChinReshaperLeft"),
        ChinReshaperRight("ChinReshaperRight"),
        ShineRemoval("ShineRemoval"),
        EyeShadow("EyeShadow"),
        EyeLiner("EyeLiner"),
        Eyelashes("Eyelashes"),
        EyeBagRemoval("EyeBagRemoval"),
        FakeEyelashes("FakeEyelashes"),
        TeethWhitener("TeethWhitener"),
        Mascara("Mascara"),
        Eyebrows("Eyebrows"),
        EyeColor("EyeColor"),
        DoubleEyelid("DoubleEyelid"),
        LipColor("LipColor"),
        LipArt("LipArt"),
        Blush("Blush"),
        Foundation("Foundation"),
        Smile("Smile"),
        FaceReshaper("FaceReshaper"),
        SkinCare("SkinCare"),
        UnevenSkintone("UnevenSkintone"),
        RednessRemoval("RednessRemoval"),
        PoreRemoval("PoreRemoval"),
        FaceContourPattern("FaceContourPattern"),
        FaceHighlight("FaceHighlight"),
        DarkCircle("DarkCircle"),
        HighlightContour("HighlightContour"),
        FaceArt("FaceArt"),
        AllWrinkle("AllWrinkle"),
        Mustache("Mustache"),
        PeltaRel("PeltaRel"),
        Wig("Wig"),
        EyeWear("EyeWear"),
        VelleZo("VelleZo"),
        Necklace("Necklace"),
        Earrings("Earrings"),
        Hat("Hat"),
        EyeWrinkles("EyeWrinkles"),
        FaceWidth("FaceWidth"),
        LipWidth("LipWidth"),
        LipHeight("LipHeight"),
        LipHeightUpper("LipHeightUpper"),
        LipHeightLower("LipHeightLower"),
        LipPeak("LipPeak"),
        FaceJaw("FaceJaw"),
        Effect("Effect"),
        Background("Background"),
        ChinLength("ChinLength"),
        FaceForehead("FaceForehead"),
        NoseSize("NoseSize"),
        NoseBridge("NoseBridge"),
        NoseLength("NoseLength"),
        ForeheadLines("ForeheadLines"),
        NasolabialFolds("NasolabialFolds"),
        LipWrinkle("LipWrinkle"),
        NoseTip("NoseTip"),
        NoseWing("NoseWing"),
        NoseWidth("NoseWidth"),
        EyeEnlarger("EyeEnlarger"),
        EyeLeft("EyeLeft"),
        EyeRight("EyeRight"),
        EyeWidth("EyeWidth"),
        EyeHeight("EyeHeight"),
        EyeDistance("EyeDistance"),
        FaceReshaperLeft("FaceReshaperLeft"),
        FaceReshaperRight("FaceReshaperRight"),
        EyeAngle("EyeAngle"),
        LipReshape("LipReshape"),
        Animation("Animation"),
        PriviLix("PriviLix"),
        Removal("Removal"),
        BlemishRemoval("BlemishRemoval"),
        AppleCheek("AppleCheek"),
        NoseEnhance("NoseEnhance"),
        BrowReshape("BrowReshape"),
        FaceCheekbone("FaceCheekbone"),
        RedEyeRemoval("RedEyeRemoval"),
        Concealer("Concealer"),
        LipPlumper("LipPlumper"),
        BodyTuner("BodyTuner");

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
         * Prefix of the per-feature parameter keys, e.g. "EyeShadow" (the keys add "_intensity" and the like).
         */
        public String getKeyPrefix() {
            return featureName;
        }

        public boolean isEmpty() {
            return this == UNDEFINED;
        }
    }
}
