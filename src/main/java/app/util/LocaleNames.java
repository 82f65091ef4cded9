/*
 * Builds display names and underscore-joined tags from locales, swapping script tags in for zh-CN
 * and zh-TW and turning "in_ID" into "id_ID". Several deprecated methods wrap these helpers for
 * the current default locale.
 */
package app.util;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Locale;

public final class LocaleNames {

  /**
   * @param tagLanguage language tag, e.g. zh-CN
   * @param inLocale   locale in which the name is displayed
   * @return the display name, or null if tagLanguage is null
   */
  @Nullable
  public static String getDisplayName2(@Nullable String tagLanguage, @NonNull Locale inLocale) {

    String nameToUse = tagLanguage;
    if (tagLanguage == null) {
      return null;
    }

    // Handle Chinese specially
    if (tagLanguage.equalsIgnoreCase("zh-CN")) {
      // The simplified and traditional variants are named by script rather than by region.
      nameToUse = "zh-Hans";
    } else if (tagLanguage.equalsIgnoreCase("zh-TW")) {
      nameToUse = "zh-Hant";
    }

    String displayName;
    // forLanguageTag expects a hyphen-separated tag such as zh-Hans.
    Locale locale = Locale.forLanguageTag(nameToUse);
    displayName = locale.getDisplayName(inLocale);

    return displayName;
  }

  /**
   * 历史上有些语言不规范的情况，进行修复转换
   */
  @Deprecated
  @NonNull
  public static String getCurrentDisplayName() {
    // current locale
    Locale currentLocale = LocaleUtils2.getDefaultLocale();
    // Locale.toString may include a variant, and only an exact "in_ID" is rewritten.
    return mapIndonesianCode(currentLocale.toString());
  }

  @NonNull
  public static String toLanguageTag(@NonNull Locale locale) {
    String language = locale.getLanguage();
    String country = locale.getCountry();

    // Joins with "_" instead of "-": Locale.US gives "en_US", and a locale with no country, such
    // as "fr", gives just "fr".
    StringBuilder tag = new StringBuilder(language);
    if (!TextUtils.isEmpty(country)) {
      tag.append("_");
      tag.append(country);
    }

    return tag.toString();
  }

  @Deprecated
  @Nullable
  public static String getDisplayNameForCurrent(@Nullable String tagLanguage) {
    return getDisplayName2(tagLanguage, LocaleUtils2.getDefaultLocale());
  }

  /**
   * 当前语言，使用系统locale本身的语言.
   */
  @Deprecated
  @NonNull
  public static String getCurrentLocaleName() {

    return getCurrentDisplayName();
  }

  /**
   * 获取locale的字符串表示.  例如:en   或者en_US 另外,作下处理: 因为android使用的是deprecated 的'in'来代表印度尼西亚
   * 所以如果是'in_ID', 返回id_ID.
   */
  @Deprecated
  public static String localeToLegacyName(Locale locale) {
    String currentLanguageCode = toLanguageTag(locale);
    return mapIndonesianCode(currentLanguageCode);
  }

  public static String mapIndonesianCode(String languageCode) {
    // Exact, case-sensitive match only, so "in" alone or "in_id" passes through unchanged.
    if ("in_ID".equals(languageCode))
      return "id_ID";
    return languageCode;
  }
}
