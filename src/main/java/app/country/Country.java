package app.country;

import android.icu.util.ULocale;

import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * A country the user can pick, with the language it is used in: its code ("en_US"), its country
 * code ("US") and its name as the user reads it. ALL lists one per country the device knows, by
 * name; NONE stands for no country.
 */
public final class Country {
    public static final Country NONE = new Country("", "", "");
    public static final List<Country> ALL = listAll();

    private final String language;
    private final String countryCode;
    @Nullable
    private final String displayName;

    public Country(String language, String countryCode, @Nullable String displayName) {
        this.language = language;
        this.countryCode = countryCode;
        this.displayName = displayName;
    }

    /** The country of locale, named in the language of displayLocale. */
    public Country(Locale locale, Locale displayLocale) {
        this(locale.getLanguage(), locale.getCountry(), locale.getDisplayCountry(displayLocale));
    }

    /** language_COUNTRY, such as "en_US". */
    public String getCode() {
        return language + "_" + countryCode;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public String getLanguage() {
        return language;
    }

    @Nullable
    public String getDisplayName() {
        return displayName;
    }

    private static List<Country> listAll() {
        Map<String, Locale> byCountry = new HashMap<>();
        Locale display = Locale.getDefault();
        for (Locale locale : Locale.getAvailableLocales()) {
            if (locale.getCountry().length() == 2 && rank(locale, display) < rank(byCountry.get(locale.getCountry()), display)) {
                byCountry.put(locale.getCountry(), locale);
            }
        }
        List<Country> countries = new ArrayList<>();
        for (Locale locale : byCountry.values()) {
            countries.add(new Country(locale, display));
        }
        Collections.sort(countries, (a, b) -> String.valueOf(a.getDisplayName()).compareTo(String.valueOf(b.getDisplayName())));
        return Collections.unmodifiableList(countries);
    }

    /**
     * The device's language where the country has it (en_US, not es_US, on an English device), else
     * the country's main language (fr_FR, not gsw_FR), else any two-letter language before a
     * three-letter one; lowest first.
     */
    private static int rank(@Nullable Locale locale, Locale display) {
        if (locale == null) {
            return 4;
        }
        if (locale.getLanguage().equals(display.getLanguage())) {
            return 0;
        }
        if (locale.getLanguage().length() != 2) {
            return 3;
        }
        return locale.getLanguage().equals(ULocale.addLikelySubtags(new ULocale("und_" + locale.getCountry())).getLanguage()) ? 1 : 2;
    }

    @Override
    public String toString() {
        return getCode();
    }
}
