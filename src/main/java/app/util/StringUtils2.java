package app.util;

import android.text.Spanned;
import android.text.TextUtils;

import androidx.annotation.Nullable;
import androidx.core.text.HtmlCompat;

/**
 * Null-safe string tests and HTML text helpers.
 */
public final class StringUtils2 {

    private StringUtils2() {
    }

    /** True for null or "". */
    public static boolean isEmpty(@Nullable CharSequence s) {
        return s == null || s.length() == 0;
    }

    public static boolean isNullOrEmpty(@Nullable CharSequence s) {
        return isEmpty(s);
    }

    public static boolean isEmptyText(@Nullable CharSequence s) {
        return isEmpty(s);
    }

    /** True for null, "" or only whitespace. */
    public static boolean isBlank(@Nullable CharSequence s) {
        return s == null || TextUtils.getTrimmedLength(s) == 0;
    }

    /** Equal contents; two nulls are equal. */
    public static boolean isEqual(@Nullable CharSequence a, @Nullable CharSequence b) {
        return TextUtils.equals(a, b);
    }

    public static boolean areEqual(@Nullable CharSequence a, @Nullable CharSequence b) {
        return isEqual(a, b);
    }

    public static boolean matches(@Nullable CharSequence a, @Nullable CharSequence b) {
        return isEqual(a, b);
    }

    public static boolean equalsIgnoreCase(@Nullable String a, @Nullable String b) {
        return a == null ? b == null : a.equalsIgnoreCase(b);
    }

    /** The styled text an HTML string describes (bold, links, line breaks...). */
    public static Spanned fromHtml(@Nullable String html) {
        return HtmlCompat.fromHtml(html == null ? "" : html, HtmlCompat.FROM_HTML_MODE_LEGACY);
    }

    public static Spanned toStyledText(@Nullable String html) {
        return fromHtml(html);
    }

    public static Spanned toSpanned(@Nullable String html) {
        return fromHtml(html);
    }

    public static Spanned toHtmlSpanned(@Nullable String html) {
        return fromHtml(html);
    }

    /** The plain text of an HTML string: tags dropped, entities decoded. */
    public static String getHTMLDecodedString(@Nullable String html) {
        return fromHtml(html).toString();
    }

    public static String toLinkText(@Nullable String html) {
        return getHTMLDecodedString(html);
    }
}
