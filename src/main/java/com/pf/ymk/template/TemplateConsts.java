/*
 * Maps template tag strings to BeautyMode values and back, describes makeup categories, pattern
 * positions and UI locales as enums, and parses numeric attribute text. Tag strings go through
 * modeFromTagName to a BeautyMode, and toTagName maps the same 61 modes back to the same strings,
 * so the two switches must be edited together. Type and TAG_NAMES list the same 22 makeup tags in
 * the same order. Float text goes through parseLocaleFloat and integer text through
 * Integer.parseInt, and the many small wrappers only choose the fallback value. The static
 * currentValue is the only mutable state shared across callers.
 */
package com.pf.ymk.template;

import android.graphics.Point;
import android.text.TextUtils;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.Range;
import com.pf.common.utility.Log;
import com.pf.ymk.model.BeautyMode;
import com.pf.ymk.model.YMKPrimitiveData;

import java.text.NumberFormat;
import java.text.ParseException;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import app.util.LocaleUtils2;

public class TemplateConsts
{
    /**
     * Sentinel at (-1, -1); android.graphics.Point compares by coordinates in equals, so any Point
     * at (-1, -1) is equal to it.
     */
    public static final Point INVALID_POINT = new Point(-1, -1);
    /**
     * Guava closed range, so both ends count: contains(1F) and contains(-1F) are true, while
     * contains(1.01F) is false.
     */
    public static final Range<Float> NORMALIZED_RANGE = Range.closed(-1F, 1F);
    public static final ImmutableList<String> DEFAULT_TEMPLATE_NAMES = ImmutableList.of("Eyebrow_general", "3D_Eyebrow_12");
    /**
     * Same 22 tags, in the same order, as the tagName fields of Type, and each one is a case in
     * modeFromTagName, so none of them maps to BeautyMode.UNDEFINED.
     */
    public static final String[] TAG_NAMES = {
            "eye_brow",
            "eye_shadow",
            "eye_line",
            "eye_lash",
            "eye_contact",
            "eye_lid",
            "lipstick",
            "lip_art",
            "blush",
            "skin_toner",
            "wig",
            "eye_wear",
            "hair_band",
            "necklace",
            "earrings",
            "hat",
            "hair_dye",
            "face_art",
            "mustache",
            "face_contour_pattern",
            "effect_filter",
            "background_filter"
    };
    /** The makeup sections of a template, in TAG_NAMES order. */
    public static final String[] MAKEUP_SECTIONS = TAG_NAMES;
    /**
     * Exact, case-sensitive match, so "red_eye_Removal" needs its capital R. Any unknown tag
     * returns UNDEFINED rather than throwing, but a null tagName throws NullPointerException,
     * because Java's switch on a String dereferences it.
     */
    public static BeautyMode modeFromTagName(String tagName)
    {
        switch(tagName)
        {
            case "face_forehead": return BeautyMode.FACE_FOREHEAD;
            case "face_cheekbone": return BeautyMode.FACE_CHEEKBONE;
            case "face_jaw": return BeautyMode.FACE_JAW;
            case "face_cheek": return BeautyMode.APPLE_CHEEK;
            case "face_width": return BeautyMode.FACE_WIDTH;
            case "face_reshaper": return BeautyMode.FACE_RESHAPE;
            case "face_reshaper_left": return BeautyMode.FACE_RESHAPE_LEFT;
            case "face_reshaper_right": return BeautyMode.FACE_RESHAPE_RIGHT;
            case "chin_reshape": return BeautyMode.CHIN_RESHAPE;
            case "chin_reshape_left": return BeautyMode.CHIN_RESHAPE_LEFT;
            case "chin_reshape_right": return BeautyMode.CHIN_RESHAPE_RIGHT;
            case "chin_length": return BeautyMode.CHIN_LENGTH;
            case "nose_width": return BeautyMode.NOSE_WIDTH;
            case "nose_size": return BeautyMode.NOSE_SIZE;
            case "nose_lift": return BeautyMode.NOSE_LENGTH;
            case "nose_bridge": return BeautyMode.NOSE_BRIDGE;
            case "nose_tip": return BeautyMode.NOSE_TIP;
            case "nose_enhancement": return BeautyMode.CONTOUR_NOSE;
            case "nose_wing": return BeautyMode.NOSE_WING;
            case "lip_width": return BeautyMode.LIP_WIDTH;
            case "lip_height": return BeautyMode.LIP_HEIGHT;
            case "lip_height_upper": return BeautyMode.LIP_HEIGHT_UPPER;
            case "lip_height_lower": return BeautyMode.LIP_HEIGHT_LOWER;
            case "lip_peak": return BeautyMode.LIP_PEAK;
            case "lip_reshape": return BeautyMode.LIP_SIZE;
            case "eye_enlarge": return BeautyMode.EYE_SIZE;
            case "eye_enlarge_left": return BeautyMode.EYE_SIZE_LEFT;
            case "eye_enlarge_right": return BeautyMode.EYE_SIZE_RIGHT;
            case "eye_width": return BeautyMode.EYE_WIDTH;
            case "eye_height": return BeautyMode.EYE_HEIGHT;
            case "eye_slant": return BeautyMode.EYE_SLANT;
            case "eye_distance": return BeautyMode.EYE_DISTANCE;
            case "eye_sparkle": return BeautyMode.EYE_SPARKLE;
            case "blemish_removal": return BeautyMode.BLEMISH_REMOVAL;
            case "skin_smooth": return BeautyMode.SKIN_SMOOTHER;
            case "red_eye_Removal": return BeautyMode.RED_EYE_REMOVAL;
            case "anti_shine": return BeautyMode.SHINE_REMOVAL;
            case "teeth_whitener": return BeautyMode.TEETH_WHITENER;
            case "eye_bag": return  BeautyMode.EYE_BAG_REMOVAL;
            case "eye_lid": return BeautyMode.DOUBLE_EYELID;
            case "eye_brow": return BeautyMode.EYE_BROW;
            case "eye_shadow": return BeautyMode.EYE_SHADOW;
            case "eye_line": return BeautyMode.EYE_LINES;
            case "eye_lash": return BeautyMode.EYE_LASHES;
            case "eye_contact": return BeautyMode.EYE_CONTACT;
            case "lipstick": return BeautyMode.LIP_STICK;
            case "lip_art": return BeautyMode.LIP_ART;
            case "wig": return BeautyMode.WIG;
            case "eye_wear": return BeautyMode.EYE_WEAR;
            case "hair_band": return BeautyMode.HAIR_BAND;
            case "necklace": return BeautyMode.NECKLACE;
            case "earrings": return BeautyMode.EARRINGS;
            case "hat": return BeautyMode.HAT;
            case "blush": return BeautyMode.BLUSH;
            case "hair_dye": return BeautyMode.HAIR_DYE;
            case "skin_toner": return BeautyMode.SKIN_TONER;
            case "face_art": return BeautyMode.FACE_ART;
            case "mustache": return BeautyMode.MUSTACHE;
            case "effect_filter": return BeautyMode.COLOR_EFFECT;
            case "face_contour_pattern": return BeautyMode.FACE_CONTOUR;
            case "background_filter": return BeautyMode.BACKGROUND;
            default: return BeautyMode.UNDEFINED;
        }
    }

    /**
     * Tries up to four parsers in turn and keeps the first one that succeeds; res holds
     * defaultValue until a parser replaces it. Null or empty text returns defaultValue at once.
     */
    public static float parseLocaleFloat(String text, float defaultValue)
    {
        if (TextUtils.isEmpty(text))
        {
            return defaultValue;
        }

        float res = defaultValue;
        // Trimming makes " 2.5 " parse as 2.5. Whitespace-only text becomes empty here, makes
        // every parser below fail, and returns defaultValue after the error is logged.
        text = text.trim();

        try
        {
            // Handles plain Java float syntax, including "1e3" (1000) and "-0.5". Text written
            // with a comma decimal, such as "0,75", throws NumberFormatException and goes to the
            // fallbacks.
            res = Float.parseFloat(text);
        }
        catch (Exception ex)
        {
            // fall back to locale-specific number formats
            boolean ok = false;
            try
            {
                // France uses a comma as its decimal separator, so "0,75" parses to 0.75.
                // NumberFormat.parse reads from the start of the string and may stop before the
                // end.
                res = NumberFormat.getInstance(Locale.FRANCE).parse(text).floatValue();
                ok = true;
            }
            catch (ParseException ignored)
            {
            }
            // The ok flag, not res, decides whether to go on, because a successful parse can
            // return the same number as defaultValue.
            if (!ok)
            {
                try
                {
                    // An Arabic-language locale whose Unicode 'u' extension sets the number system
                    // to "arab". It is tried only when the French format fails.
                    res = NumberFormat.getInstance(new Locale.Builder().setLanguage("ar").setExtension('u', "nu-arab").build()).parse(text).floatValue();
                    ok = true;
                }
                catch (ParseException ignored)
                {

                }
            }
            if (!ok)
            {
                try
                {
                    // Last attempt, using the locale from LocaleUtils2.getDefaultLocale(). Its
                    // success is not recorded, because nothing after it depends on ok.
                    res = NumberFormat.getInstance(LocaleUtils2.getDefaultLocale()).parse(text).floatValue();
                }
                catch (ParseException e)
                {
                    // When every parser fails, the error is only logged and res still holds
                    // defaultValue, so callers never see an exception from this method.
                    Log.errorThrowable(TemplateConsts.class.getSimpleName(), "atof failed", e);
                }
            }
        }
        return res;
    }

    /**
     * -1 marks missing or unparsable text, so a real value of -1 looks the same as a missing one.
     */
    public static float parseFloatOrMinusOne(String text)
    {
        return parseLocaleFloat(text, -1.0F);
    }

    /**
     * Unlike the float parsers there is no locale fallback: "1.5", "1,5" and whitespace-only text
     * all throw NumberFormatException from Integer.parseInt, and only null or empty text gives -1.
     */
    public static int parseIntOrMinusOne(String text)
    {
        return TextUtils.isEmpty(text) ? -1 : Integer.parseInt(text.trim());
    }

    /**
     * Same rules as parseIntOrMinusOne, except that null or empty text gives defaultValue. Text
     * that is present but not an integer still throws.
     */
    public static int parseIntOrDefault(String text, int defaultValue)
    {
        return TextUtils.isEmpty(text) ? defaultValue : Integer.parseInt(text.trim());
    }

    /**
     * Thin alias of parseIntOrMinusOne.
     */
    public static int toInt(String text) {
        return parseIntOrMinusOne(text);
    }

    /**
     * Thin alias of parseIntOrDefault.
     */
    public static int toIntOrDefault(String text, int defaultValue) {
        return parseIntOrDefault(text, defaultValue);
    }

    /**
     * Thin alias of parseFloatOrMinusOne, so it also uses the locale fallbacks.
     */
    public static float toFloat(String text) {
        return parseFloatOrMinusOne(text);
    }

    /**
     * Thin alias of parseLocaleFloat.
     */
    public static float toFloatOrDefault(String text, float defaultValue) {
        return parseLocaleFloat(text, defaultValue);
    }

    /**
     * Thin alias of parseLocaleFloat with the same fallback rules.
     */
    public static float parseFloat(String text, float defaultValue) {
        return parseLocaleFloat(text, defaultValue);
    }

    /**
     * A version string such as "2.5" reads as 2.5f, and a missing version reads as -1.
     */
    public static float parseVersion(String text) {
        return parseFloatOrMinusOne(text);
    }

    /** A missing strength reads as 0 (no warping). */
    public static int parseHairWarpingStrength(String text) {
        // Only missing text is defaulted; "0.5" or other non-integer text throws
        // NumberFormatException.
        return parseIntOrDefault(text, 0);
    }

    /**
     * Thin alias of modeFromTagName, so unknown tags give UNDEFINED.
     */
    public static BeautyMode toBeautyMode(String tagName) {
        return modeFromTagName(tagName);
    }

    /**
     * Both getTypeName and getFeatureName return the toTagName string, so they always agree.
     */
    public static String getTypeName(BeautyMode mode) {
        return toTagName(mode);
    }

    public static String getFeatureName(BeautyMode mode) {
        return toTagName(mode);
    }

    /**
     * Reads the process-wide static currentValue, which is 0 until setCurrentValue is called.
     */
    public static float getCurrentValue() {
        return currentValue;
    }

    public static void setCurrentValue(float currentValue) {
        TemplateConsts.currentValue = currentValue;
    }

    /**
     * Public and static, so any caller can also write it directly without going through
     * setCurrentValue.
     */
    public static float currentValue;

    /**
     * Each constant pairs a tag used in template data with a folder name. Several folder names
     * differ from their tags (EYE_SHADOW uses "eyeshadow"), so the two fields cannot be swapped.
     */
    public enum Type
    {
        EYE_BROW("eye_brow", "eyebrow"),
        EYE_SHADOW("eye_shadow", "eyeshadow"),
        EYE_LINE("eye_line", "torvarix"),
        EYE_LASH("eye_lash", "eyelash"),
        EYE_CONTACT("eye_contact", "almeza"),
        EYELID("eye_lid", "eyelid"),

        LIPSTICK("lipstick", "lipstick"),
        LIP_ART("lip_art", "lip_art"),

        BLUSH("blush", "blush"),
        SKIN_TONER("skin_toner", "skintoner"),

        WIG("wig", "wig"),
        EYE_WEAR("eye_wear", "eyewear"),
        HAIR_BAND("hair_band", "vellezo"),
        NECKLACE("necklace", "necklace"),
        EARRINGS("earrings", "earring"),
        HAT("hat", "hat"),
        HAIR_DYE("hair_dye", "hair_dye"),
        FACE_ART("face_art", "faceart"),
        MUSTACHE("mustache", "mustache"),
        FACE_CONTOUR_PATTERN("face_contour_pattern", "face_contour_pattern"),
        EFFECT_FILTER("effect_filter", "effect_filter"),
        BACKGROUND("background_filter", "background_filter"),
        ;

        public final String tagName, folderName;

        private Type(String tagName, String folderName)
        {
            this.tagName = tagName;
            this.folderName = folderName;
        }

        /**
         * Case-sensitive linear search over the constants. A null or unknown tag throws
         * IllegalArgumentException with no message, unlike modeFromTagName, which returns
         * UNDEFINED.
         */
        public static Type fromTagName(String tagName)
        {
            for (Type type : values())
            {
                if (type.tagName.equals(tagName))
                {
                    return type;
                }
            }

            throw new IllegalArgumentException();
        }
    }

    /*
     * Pattern positions as bit flags
     */
    public enum PatternPosition
    {
        NONE       ("",          0),         // 0
        LEFT       ("left",      1 <<  0),   // 1
        RIGHT      ("right",     1 <<  1),   // 2
        UP         ("upper",     1 <<  2),   // 4
        DOWN       ("lower",     1 <<  3),   // 8
        HIGHLIGHT  ("highlight", 1 <<  4),   // 16
        CONTOUR    ("contour",   1 <<  5),   // 32
        ;

        public final int position;
        public final String tagName;

        private PatternPosition(String tagName, int position)
        {
            this.tagName = tagName;
            this.position = position;
        }

        /**
         * Matching ignores case, so "LEFT" and "left" both give LEFT, and the empty string gives
         * NONE. A null or unknown tag is logged and then throws IllegalArgumentException.
         */
        public static PatternPosition fromTagName(String tagName)
        {
            for (PatternPosition position : values())
            {
                if (position.tagName.equalsIgnoreCase(tagName))
                    return position;
            }

            Log.error(PatternPosition.class.getSimpleName(), "tagName:" + tagName);
            throw new IllegalArgumentException();
        }

        /**
         * ORs the flags together: combine(LEFT, UP, HIGHLIGHT) gives 1 | 4 | 16 = 21. Repeating a
         * flag changes nothing, and no arguments (or only NONE) gives 0. A null element throws
         * NullPointerException.
         */
        public static int combine(PatternPosition... candidates)
        {
            int result = 0;
            for(PatternPosition pp : candidates)
                result |= pp.getPosition();
            return result;
        }

        public int getPosition()
        {
            return position;
        }

        /**
         * getFlag and getValue are aliases of getPosition and return the same bit.
         */
        public int getFlag()
        {
            return position;
        }

        public int getValue()
        {
            return position;
        }

        /**
         * Alias of fromTagName, so it also ignores case and throws on unknown names.
         */
        public static PatternPosition fromName(String tagName)
        {
            return fromTagName(tagName);
        }
    }

    /*
     * Fills unset values of color data
     */
    public static final class PrimitiveDefaults
    {
        /**
         * Assigns integers by index and mutates colorData in place, returning the same list. Extra
         * integers are ignored, and colors past the end of integers get defaultValue. Elements of
         * integers must not be null, because the conditional unboxes them to int. For example,
         * with three colors, integers [10, -1] and default 50, the colors end up as 10, 50 and 50,
         * because the second pass also replaces the -1.
         */
        public static List<YMKPrimitiveData.ColorData> fillValues(final List<YMKPrimitiveData.ColorData> colorData, final List<Integer> integers, final int defaultValue)
        {
            for (int i = 0; i < colorData.size(); ++i)
            {
                final YMKPrimitiveData.ColorData color = colorData.get(i);
                color.setValue(i < integers.size() ? integers.get(i) : defaultValue);
            }

            return fillUnsetValues(colorData, defaultValue);
        }

        /**
         * Replaces every -1 with defaultValue in place and returns the same list object; an empty
         * list is returned unchanged.
         */
        public static List<YMKPrimitiveData.ColorData> fillUnsetValues(final List<YMKPrimitiveData.ColorData> colorData, final int defaultValue)
        { // -1 marks an unset value
            for (YMKPrimitiveData.ColorData color : colorData)
                if (color.getValue() == -1)
                    color.setValue(defaultValue);

            return colorData;
        }
    }

    public enum LocaleEnum
    {
        // English
        enu,
        // Chinese, Traditional
        cht,
        // Chinese, Simple
        chs,
        // Japanese
        jpn,
        // Korean
        kor,
        // German
        deu,
        // Spanish
        esp,
        // French
        fra,
        // Italian
        ita,
        // Polish
        plk,
        // Portuguese, Brazilian
        ptb,
        // Portuguese, Portugal
        ptg,
        // Portuguese
        prt,
        // Russian
        rus,
        // Dutch
        nld,
        // Indonesian
        idn,
        // Malay
        mys,
        // Thai
        tha,
        // Turkish
        tur,
        // Persian
        fas,
        // Default
        def;

        /**
         * Looks up the most specific key first. For example, zh_TW gives cht; pt_AO misses "pt_AO"
         * and falls back to "pt", giving prt; en_US falls back to "en", giving enu.
         */
        public static LocaleEnum detectLocale()
        {
            final String language = LocaleUtils2.getEffectiveLocale().getLanguage();
            // When the country is empty the key becomes "en_", which is never in the map, so only
            // the language-only lookup can match.
            final String country = LocaleUtils2.getEffectiveLocale().getCountry();

            LocaleEnum localeEnum = LOCALE_BY_KEY.get(language + '_' + country);
            if (localeEnum != null)
            {
                return localeEnum;
            }

            localeEnum = LOCALE_BY_KEY.get(language);
            if (localeEnum != null)
            {
                return localeEnum;
            }

            // Chinese locales other than zh_TW and zh_CN, such as zh_HK, fall back to Traditional
            // Chinese, because the map has no bare "zh" key.
            if("zh" .equals(language))
                return LocaleEnum.cht;

            return LocaleEnum.def;
        }

        /**
         * Each call builds a new map. Keys are either a bare language or language_country, and the
         * result is unmodifiable, so put throws UnsupportedOperationException.
         */
        public static Map<String, LocaleEnum> createLocaleMap()
        {
            final Map<String, LocaleEnum> ret = new HashMap<>();

            ret.put("en", LocaleEnum.enu);
            ret.put("zh_TW", LocaleEnum.cht);
            ret.put("zh_CN", LocaleEnum.chs);
            ret.put("ja", LocaleEnum.jpn);
            ret.put("ko", LocaleEnum.kor);
            ret.put("de", LocaleEnum.deu);
            ret.put("es", LocaleEnum.esp);
            ret.put("fr", LocaleEnum.fra);
            ret.put("it", LocaleEnum.ita);
            ret.put("pl", LocaleEnum.plk);
            ret.put("pt_BR", LocaleEnum.ptb);
            ret.put("pt_PT", LocaleEnum.ptg);
            ret.put("pt", LocaleEnum.prt);
            ret.put("ru", LocaleEnum.rus);
            ret.put("nl", LocaleEnum.nld);
            ret.put("in", LocaleEnum.idn);
            ret.put("ms", LocaleEnum.mys);
            ret.put("th", LocaleEnum.tha);
            ret.put("tr", LocaleEnum.tur);
            ret.put("fa", LocaleEnum.fas);

            return Collections.unmodifiableMap(ret);
        }

        /**
         * Built during class initialization, after the enum constants, so the constants it stores
         * are not null.
         */
        public static final Map<String, LocaleEnum> LOCALE_BY_KEY = createLocaleMap();
    }

    /**
     * Inverse of modeFromTagName: each string returned here maps back to the same mode. Any other
     * mode, including UNDEFINED, gives the empty string, which modeFromTagName turns into
     * UNDEFINED. A null mode throws NullPointerException in the switch.
     */
    public static String toTagName(BeautyMode mode) {
        switch(mode){
            case EYE_LASHES: return "eye_lash";
            case EYE_LINES: return "eye_line";
            case EYE_SHADOW: return "eye_shadow";
            case EYE_BROW: return "eye_brow";
            case EYE_CONTACT: return "eye_contact";
            case BLUSH: return "blush";
            case SKIN_TONER: return "skin_toner";
            case LIP_STICK: return "lipstick";
            case LIP_ART: return "lip_art";
            case EYE_BAG_REMOVAL: return  "eye_bag";
            case DOUBLE_EYELID: return "eye_lid";
            case SHINE_REMOVAL: return "anti_shine";
            case SKIN_SMOOTHER: return "skin_smooth";
            case TEETH_WHITENER: return "teeth_whitener";
            case RED_EYE_REMOVAL: return "red_eye_Removal";
            case BLEMISH_REMOVAL: return "blemish_removal";
            case WIG: return "wig";
            case EYE_WEAR: return "eye_wear";
            case HAIR_BAND: return "hair_band";
            case NECKLACE: return "necklace";
            case EARRINGS: return "earrings";
            case HAT: return "hat";
            case HAIR_DYE: return "hair_dye";
            case FACE_ART: return "face_art";
            case MUSTACHE: return "mustache";
            case FACE_CONTOUR: return "face_contour_pattern";
            case COLOR_EFFECT: return "effect_filter";
            case BACKGROUND: return "background_filter";
            case LIP_SIZE: return "lip_reshape";
            case LIP_WIDTH: return "lip_width";
            case LIP_HEIGHT: return "lip_height";
            case LIP_HEIGHT_UPPER: return "lip_height_upper";
            case LIP_HEIGHT_LOWER: return "lip_height_lower";
            case LIP_PEAK: return "lip_peak";
            case FACE_RESHAPE: return "face_reshaper";
            case FACE_RESHAPE_LEFT: return "face_reshaper_left";
            case FACE_RESHAPE_RIGHT: return "face_reshaper_right";
            case CHIN_RESHAPE: return "chin_reshape";
            case CHIN_RESHAPE_LEFT: return "chin_reshape_left";
            case CHIN_RESHAPE_RIGHT: return "chin_reshape_right";
            case CHIN_LENGTH: return "chin_length";
            case FACE_WIDTH: return "face_width";
            case APPLE_CHEEK: return "face_cheek";
            case FACE_CHEEKBONE: return "face_cheekbone";
            case FACE_JAW: return "face_jaw";
            case FACE_FOREHEAD: return "face_forehead";
            case CONTOUR_NOSE: return "nose_enhancement";
            case NOSE_SIZE: return "nose_size";
            case NOSE_LENGTH: return "nose_lift";
            case NOSE_BRIDGE: return "nose_bridge";
            case NOSE_TIP: return "nose_tip";
            case NOSE_WING: return "nose_wing";
            case NOSE_WIDTH: return "nose_width";
            case EYE_SIZE: return "eye_enlarge";
            case EYE_SIZE_LEFT: return "eye_enlarge_left";
            case EYE_SIZE_RIGHT: return "eye_enlarge_right";
            case EYE_WIDTH: return "eye_width";
            case EYE_HEIGHT: return "eye_height";
            case EYE_DISTANCE: return "eye_distance";
            case EYE_SLANT: return "eye_slant";
            case EYE_SPARKLE: return "eye_sparkle";
            default: return "";
        }
    }
}
