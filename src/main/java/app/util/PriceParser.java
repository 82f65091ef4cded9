package app.util;

import androidx.annotation.Nullable;

/**
 * Parses numbers the server and settings send as text: ids, sizes and prices.
 */
public final class PriceParser {

    private PriceParser() {
    }

    /**
     * Throws NumberFormatException for text that is not a whole number.
     */
    public static int parseInt(String text) {
        return Integer.parseInt(text);
    }

    public static int parseInt(@Nullable String text, int defaultValue) {
        try {
            return text == null ? defaultValue : Integer.parseInt(text.trim());
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    public static long parseLong(String text) {
        return Long.parseLong(text);
    }

    /**
     * A price such as "12.50" or "1,299.00"; grouping commas are dropped. Text that is not a
     * number gives 0.
     */
    public static double parseNumber(@Nullable String price) {
        if (price == null) {
            return 0;
        }
        try {
            return Double.parseDouble(price.replace(",", "").trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public static double parse(@Nullable String price) {
        return parseNumber(price);
    }

    /** A decimal such as a version "12.0"; null or text that is not a number gives defaultValue. */
    public static float parse(@Nullable String text, float defaultValue) {
        try {
            return text == null ? defaultValue : Float.parseFloat(text.trim());
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }
}
