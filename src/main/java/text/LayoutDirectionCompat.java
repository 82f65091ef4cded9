package text;

import android.text.TextUtils;

import androidx.annotation.DoNotInline;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;

import java.util.Locale;

/**
 * Resolves a locale's layout direction; LocaleHeuristic compares the result with
 * View.LAYOUT_DIRECTION_RTL.
 */
public final class LayoutDirectionCompat {
    /**
     * Locale with empty language and country.
     */
    public static final Locale EMPTY_LOCALE = new Locale("", "");

    /**
     * Return the layout direction for a given Locale.
     *
     * @param locale the Locale for which we want the layout direction. Can be {@code null}.
     * @return the layout direction reported by {@link TextUtils#getLayoutDirectionFromLocale(Locale)}.
     */
    public static int getLayoutDirection(@Nullable Locale locale) {
        // A null locale is passed straight through to the platform call.
        return LayoutDirectionApi17.getLayoutDirection(locale);
    }

    @RequiresApi
    public static class LayoutDirectionApi17 {
        @DoNotInline
        public static int getLayoutDirection(@Nullable Locale locale) {
            return TextUtils.getLayoutDirectionFromLocale(locale);
        }
    }
}
