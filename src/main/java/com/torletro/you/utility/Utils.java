package com.torletro.you.utility;

/** The chat module's text helpers. */
public final class Utils {
    private Utils() {
    }

    /**
     * The search query in a token field's text: what is typed after the last token (tokens end with
     * the field's ',' split character), without surrounding spaces. "Amy, Ben, ca " gives "ca".
     */
    public static String toSearchQuery(String text) {
        if (text == null) {
            return "";
        }
        return text.substring(text.lastIndexOf(',') + 1).trim();
    }
}
