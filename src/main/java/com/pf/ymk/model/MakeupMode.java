package com.pf.ymk.model;

import android.text.TextUtils;

import androidx.annotation.Nullable;

/**
 * The editor's top-level makeup category: the toolbar group a BeautyMode belongs to.
 */
public enum MakeupMode {
    UNDEFINED(""),
    LOOKS("looks"),
    FACE("face"),
    EYE("eye"),
    MOUTH("mouth"),
    HAIR("hair"),
    WIG("wig"),
    ACCESSORY("accessory"),
    BACKGROUND("background"),
    NFT("nft"),
    PRIVILIX("privilix"),
    OBJECT_REMOVAL("object_removal");

    private final String type;

    MakeupMode(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }

    /**
     * Maps a category type string to its mode: first the mode's own type ("looks", "eye", ...),
     * then a template or SKU type ("eye_shadow", "lipstick", ...) through its BeautyMode. Case is
     * ignored; null, empty or unknown gives UNDEFINED.
     */
    public static MakeupMode fromType(@Nullable String type) {
        if (TextUtils.isEmpty(type)) {
            return UNDEFINED;
        }
        for (MakeupMode mode : values()) {
            if (mode.type.equalsIgnoreCase(type)) {
                return mode;
            }
        }
        return BeautyMode.valueOfDeepLinkType(type).getMakeupMode();
    }
}
