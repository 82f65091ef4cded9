package veltavo.perfect.sweet.makeup.camera.virtual.makeover.database.ymk.types;

import com.pf.ymk.model.BeautyMode;

/**
 * The downloadable content categories of the extras store. Each has a fixed category id the
 * store pages are opened with and a store name; valueOf takes the server's type names in upper case.
 */
public enum CategoryType {
    NATURAL_LOOKS(1),
    COSTUME_LOOKS(2),
    LOOKS(3),
    PREMIUM(4),
    FAVORITE(5),
    GENERAL(6),
    EYE_SHADOWS(7),
    EYE_LINES(8),
    EYE_LASHES(9),
    LIP_ART(10),
    FACE_PAINT(11),
    WIGS(12),
    ACCESSORY(13),
    EYE_WEAR(14),
    HAIR_BAND(15),
    NECKLACE(16),
    EARRINGS(17),
    HAT(18),
    EFFECTS(19),
    COLLAGES(20),
    BACKGROUND(21),
    ANIMATEDCONTENT(22);

    public final long categoryId;
    /**
     * The name the web store uses for the category: the constant's name in lower case.
     */
    public final String categoryName;

    CategoryType(long categoryId) {
        this.categoryId = categoryId;
        this.categoryName = name().toLowerCase(java.util.Locale.US);
    }

    public static long getCategoryId(CategoryType type) {
        return type.categoryId;
    }

    /**
     * The category with this id; IllegalArgumentException for an unknown id.
     */
    public static CategoryType fromId(long categoryId) {
        for (CategoryType type : values()) {
            if (type.categoryId == categoryId) {
                return type;
            }
        }
        throw new IllegalArgumentException("unknown category id " + categoryId);
    }

    /**
     * The download category holding a mode's items; GENERAL for modes with none of their own.
     */
    public static CategoryType fromBeautyMode(BeautyMode mode) {
        switch (mode) {
            case EYE_SHADOW:
                return EYE_SHADOWS;
            case EYE_LINES:
                return EYE_LINES;
            case EYE_LASHES:
                return EYE_LASHES;
            case LIP_ART:
                return LIP_ART;
            case FACE_ART:
            case FACE_ART_LAYER_2:
                return FACE_PAINT;
            case WIG:
                return WIGS;
            case EYE_WEAR:
                return EYE_WEAR;
            case HAIR_BAND:
                return HAIR_BAND;
            case NECKLACE:
                return NECKLACE;
            case EARRINGS:
                return EARRINGS;
            case HAT:
                return HAT;
            case COLOR_EFFECT:
                return EFFECTS;
            case BACKGROUND:
                return BACKGROUND;
            default:
                return GENERAL;
        }
    }
}
