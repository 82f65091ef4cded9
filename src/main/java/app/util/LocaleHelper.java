/*
 * Maps short language codes to Locale objects and applies a chosen locale to the process defaults
 * and to the activity, its base context and the application context, optionally recreating the
 * activity. The path runs setLanguage, then localeFromLanguage, then setLocale, then applyLocale.
 * Before the first override, rememberSystemLocale stores the default locale so the original stays
 * readable through getSystemLocale. Applying requires API 24 because it uses LocaleList.
 */
package app.util;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.LocaleList;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;

import java.util.Locale;
import java.util.concurrent.atomic.AtomicReference;

public abstract class LocaleHelper {


    /**
     * Null until rememberSystemLocale first runs. It is shared process-wide.
     */
    @NonNull
    public static final AtomicReference<Locale> systemLocale = new AtomicReference<>();

    public static void rememberSystemLocale() {

        // Only the first call stores a value. Later calls, made after Locale.setDefault has
        // changed the default, keep the earlier locale.
        if (getSystemLocale() == null) {
            systemLocale.set(LocaleUtils2.getDefaultLocale());
        }
    }

    @Nullable
    public static Locale getSystemLocale() {
        return systemLocale.get();
    }

    @NonNull
    public static Locale localeFromLanguage(@Nullable final String language) {

        // A null or empty language returns the current default unchanged.
        Locale locale = LocaleUtils2.getDefaultLocale();
        if (!TextUtils.isEmpty(language)) {

            // Any non-empty language without a mapping resolves to Locale.US.
            locale = Locale.US;
            // Lowercasing with Locale.US keeps the comparison independent of the current default
            // locale. The Locale constructor normalises the case of the language it is given.
            switch (language.toLowerCase(locale)) {

                case "ar":
                    locale = new Locale(language, "XA");
                    break;
                case "bg":
                    locale = new Locale(language, "BG");
                    break;
                case "cs":
                    locale = new Locale(language, "CZ");
                    break;
                case "da":
                    locale = new Locale(language, "DK");
                    break;
                case "de":
                    locale = Locale.GERMANY;
                    break;
                case "el":
                    locale = new Locale(language, "GR");
                    break;
                // "en" keeps Locale.US. Likewise "pt" gives pt_BR, "chs" gives
                // Locale.SIMPLIFIED_CHINESE, and an unknown "xx" gives Locale.US.
                case "en":
                    break;
                case "es":
                    locale = new Locale(language, "ES");
                    break;
                case "et":
                    locale = new Locale(language, "EE");
                    break;
                case "fa":
                    locale = new Locale(language, "IR");
                    break;
                case "fi":
                    locale = new Locale(language, "FI");
                    break;
                case "fr":
                    locale = Locale.FRANCE;
                    break;
                case "hr":
                    locale = new Locale(language, "HR");
                    break;

                case "hu":
                    locale = new Locale(language, "HU");
                    break;
                case "id":

                    locale = new Locale(language, "ID");
                    break;
                case "it":
                    locale = Locale.ITALY;
                    break;
                case "ja":
                    locale = Locale.JAPAN;
                    break;
                case "ko":
                    locale = Locale.KOREA;
                    break;
                case "lt":
                    locale = new Locale(language, "LT");
                    break;

                case "lv":
                    locale = new Locale(language, "LV");
                    break;

                case "ms":
                    locale = new Locale(language, "MY");
                    break;
                case "nb":
                    locale = new Locale(language, "NO");
                    break;
                case "nl":
                    locale = new Locale(language, "NL");
                    break;
                case "pl":
                    locale = new Locale(language, "PL");
                    break;
                case "pt":
                    locale = new Locale(language, "BR");
                    break;
                case "ro":
                    locale = new Locale(language, "RO");
                    break;
                case "ru":
                    locale = new Locale(language, "RU");
                    break;
                case "sk":
                    locale = new Locale(language, "SK");
                    break;
                case "sl":
                    locale = new Locale(language, "SI");
                    break;
                case "sv":
                    locale = new Locale(language, "SE");
                    break;
                case "th":
                    locale = new Locale(language, "TH");
                    break;
                case "tr":
                    locale = new Locale(language, "TR");
                    break;
                case "uk":
                    locale = new Locale(language, "UA");
                    break;
                case "vi":
                    locale = new Locale(language, "VN");
                    break;
                case "chs":
                    locale = Locale.SIMPLIFIED_CHINESE;
                    break;
                case "cht":
                    locale = Locale.TRADITIONAL_CHINESE;
                    break;
            }
        }

        return locale;
    }

    public static void setLanguage(@NonNull final Activity activity, @Nullable final String language, final boolean restart) {
        // A null or empty language does nothing, not even a restart.
        if (!TextUtils.isEmpty(language)) {
            setLocale(activity, localeFromLanguage(language), restart);
        }
    }

    @RequiresApi(value = 24)
    public static void applyLocale(@NonNull final Activity activity, @NonNull final Locale locale, final boolean restart) {
        final Locale originalLocale = LocaleUtils2.getDefaultLocale();
        final Configuration originalConfiguration = activity.getResources().getConfiguration();

        // The locale is applied if any check mismatches. For example, with the default and the
        // activity on en_US and a target of en_GB, the language matches but the country differs,
        // so the locale is applied.
        boolean differentLanguage = !originalConfiguration.locale.equals(locale);
        if (!TextUtils.equals(originalLocale.getLanguage(), locale.getLanguage())) differentLanguage = true;
        if (!TextUtils.equals(originalLocale.getCountry(), locale.getCountry())) differentLanguage = true;

        if (differentLanguage) {

            // Must run before Locale.setDefault below, or the override would be remembered as the
            // system locale.
            LocaleHelper.rememberSystemLocale();

            LocaleList localeList = new LocaleList(locale);
            // Sets the LocaleList default and the Locale default, so code reading either sees the
            // target.
            LocaleList.setDefault(localeList);

            Locale.setDefault(locale);
            Configuration config = new Configuration();
            config.setLocale(locale);
            config.setLocales(localeList);


            // Updates the base context, the application context and the activity resources, so
            // strings loaded through any of them use the new locale.
            activity.getBaseContext().getResources().updateConfiguration(config, activity.getBaseContext().getResources().getDisplayMetrics());
            activity.getApplicationContext().getResources().updateConfiguration(config, activity.getApplicationContext().getResources().getDisplayMetrics());
            activity.getResources().updateConfiguration(config, activity.getResources().getDisplayMetrics());

            // Without recreate, views already on screen keep the text they were created with until
            // they are rebuilt.
            if (restart) {
                activity.recreate();
            }
        }
    }

    public static void setLocale(
            @NonNull final Activity activity,
            @NonNull final Locale toLocale,
            final boolean restart
    ) {

        // Simple pass-through to applyLocale, so it has the same API 24 requirement.
        applyLocale(activity, toLocale, restart);

    }
}
