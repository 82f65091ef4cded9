/*
 * Holds the deep-link prefixes as compile-time string constants, so code that matches a URL
 * compares its start against these values. Nothing here parses or matches a link.
 */
package links;

/**
 * Deep links the app answers, as the prefixes ActionUrlHelper matches: "ymk://extra/<category>"
 * opens the extras store at that category, "ymk://action/trysku/<type>" tries a SKU of that type.
 */
public final class ActionUrls {
    private ActionUrls() {
    }

    public static final class Prefix {
        private Prefix() {
        }

        private static final String EXTRA = "ymk://extra/";
        private static final String TRY_SKU = "ymk://action/trysku/";

        public static final String LOOKS = EXTRA + "looks";
        /**
         * A separate category string, not a second spelling of LOOKS: a link starting with LOOKS
         * does not start with this one.
         */
        public static final String LOOKS_ALT = EXTRA + "natural_looks";
        public static final String COSTUME_LOOKS = EXTRA + "costume_looks";
        public static final String EYE_WEAR = EXTRA + "eyewear";
        public static final String ACCESSORY = EXTRA + "accessory";
        public static final String EYE_SHADOW = EXTRA + "eye_shadow";
        public static final String EYE_LINE = EXTRA + "eye_line";
        public static final String EYE_LASH = EXTRA + "eye_lash";
        public static final String WIG = EXTRA + "wig";
        public static final String HAIR_BAND = EXTRA + "hair_band";
        public static final String NECKLACE = EXTRA + "necklace";
        public static final String EARRINGS = EXTRA + "earrings";
        public static final String FACE_ART = EXTRA + "face_art";
        public static final String BACKGROUND = EXTRA + "background";

        public static final String SKU_ONE = TRY_SKU + "lipstick";
        public static final String SKU_TWO = TRY_SKU + "eye_shadow";
        public static final String SKU_THREE = TRY_SKU + "eye_liner";
        public static final String SKU_FOUR = TRY_SKU + "eye_lashes";
        public static final String SKU_FIVE = TRY_SKU + "blush";
        public static final String SKU_SIX = TRY_SKU + "eye_brow";
        public static final String SKU_SEVEN = TRY_SKU + "foundation";
        public static final String SKU_EIGHT = TRY_SKU + "hair_dye";
    }
}
