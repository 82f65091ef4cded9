/*
 * Maps each makeup category to its lowercase type-name string. fromName scans values() in
 * declaration order and compares case-insensitively.
 */
package com.pf.ymk.model;

/**
 * The downloadable makeup item categories (store and template type names).
 */
public enum MakeupItemType {
    /**
     * NONE's name is empty, so fromName("") matches it directly, and NONE is also the fallback for
     * any unmatched name.
     */
    NONE(""),
    LOOKS("looks"),
    EYE_SHADOW("eye_shadow"),
    EYE_LINE("eye_line"),
    EYE_LASH("eye_lash"),
    EYE_BROW("eye_brow"),
    EYE_CONTACT("eye_contact"),
    LIPSTICK("lipstick"),
    LIP_ART("lip_art"),
    BLUSH("blush"),
    SKIN_TONER("skin_toner"),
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
    EFFECT_FILTER("effect_filter"),
    /**
     * The name "background_filter" differs from the constant BACKGROUND, so lookups must use
     * fromName rather than valueOf.
     */
    BACKGROUND("background_filter");

    private final String typeName;

    MakeupItemType(String typeName) {
        this.typeName = typeName;
    }

    /**
     * getName and getTypeName return the same string.
     */
    public String getName() {
        return typeName;
    }

    public String getTypeName() {
        return typeName;
    }

    /**
     * Case-insensitive match on the type name; unknown gives NONE.
     */
    public static MakeupItemType fromName(String typeName) {
        // equalsIgnoreCase returns false for a null argument, so fromName(null) gives NONE;
        // "Eye_Shadow" gives EYE_SHADOW.
        for (MakeupItemType type : values()) {
            if (type.typeName.equalsIgnoreCase(typeName)) {
                return type;
            }
        }
        return NONE;
    }
}
