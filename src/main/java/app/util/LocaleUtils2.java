/*
 * Builds and parses language_country tags such as en_US and chooses between two locales. The
 * device default is the first entry of the system LocaleList; the effective locale replaces it
 * with Locale.CHINA whenever PackageUtils.isChinaPackage() is true. The deprecated members
 * delegate to LocaleHelper.
 */
package app.util;

import android.app.Activity;
import android.os.LocaleList;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pf.common.android.PackageUtils;

import java.util.Locale;

public abstract class LocaleUtils2 {
    public static String getDefaultLocaleTag() {
        return toLocaleTag(getDefaultLocale());
    }

    @Nullable
    public static String toLocaleTag(@Nullable Locale locale) {
        // Locale("en","US") gives "en_US"; a locale with no country gives "en_", and null gives
        // null.
        return locale != null ? locale.getLanguage() + "_" + locale.getCountry() : null;
    }

    public static String getLocaleTag() {
        return toLocaleTag(getEffectiveLocale());
    }

    public static Locale getEffectiveLocale() {
        return PackageUtils.isChinaPackage() ? Locale.CHINA : getDefaultLocale();
    }

    /** The locale texts are formatted and cased in: the effective one. */
    public static Locale getLocale() {
        return getEffectiveLocale();
    }

    public static Locale getDefaultLocale() {
        return LocaleList.getDefault().get(0);
    }

    public static boolean isDefaultChinese() {
        return isChineseLocale(getDefaultLocale());
    }

    @Deprecated
    @Nullable
    public static Locale getLegacyLocale() {
        return LocaleHelper.getSystemLocale();
    }

    public static boolean isChineseLocale(@Nullable Locale locale) {
        // Language and country must both match Locale.CHINA, so zh_CN passes while zh_TW and a
        // bare zh do not.
        return locale != null && locale.getCountry().equals(Locale.CHINA.getCountry()) && locale.getLanguage().equals(Locale.CHINA.getLanguage());
    }

    public static String getChineseLocaleTag() {
        return toLocaleTag(Locale.CHINA);
    }

    @Deprecated
    @NonNull
    public static Locale parseLocaleLegacy(@Nullable String languageCode) {
        return LocaleHelper.localeFromLanguage(languageCode);
    }

    public static Locale parseLocale(String tag) {
        if (tag == null) {
            return null;
        }
        String[] parts = tag.split("_", -1);
        // The -1 limit keeps empty parts, so "en_" gives Locale("en",""); "en_US_x" uses only the
        // first two parts, and "en" gives a language-only locale.
        return parts.length == 1 ? new Locale(parts[0]) : parts.length > 1 ? new Locale(parts[0], parts[1]) : null;
    }

    @Deprecated
    public static void applyLocale(Activity activity, @Nullable String languageCode, boolean recreate) {
        LocaleHelper.setLanguage(activity, languageCode, recreate);
    }
}
