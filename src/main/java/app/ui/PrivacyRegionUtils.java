package app.ui;

import com.pf.common.android.PackageUtils;

import java.util.Arrays;
import java.util.Date;
import java.util.Locale;

import app.util.DateUtils;
import app.util.LocaleUtils2;

/**
 * A set of utility methods to determine region's specific subroutines
 */
public class PrivacyRegionUtils {

    /**
     * 28 entries including GB; lookups upper-case the input, so entries must stay upper case.
     */
    public static final String[] EU_COUNTRIES = new String[] { "AT", "BE", "BG", "HR", "CY",
            "CZ", "DK", "EE", "FI", "FR",
            "DE", "GR", "HU", "IT", "IE", "LV", "LT", "LU", "MT", "NL", "PL", "PT", "RO", "ES", "SK", "SI",
            "SE", "GB"
    };

    public static final String[] US_COUNTRIES = new String[] { "US" };

    /**
     * Minimum age for the current region, or -1 if no privacy regime applies.
     */
    public static int getPrivacyRegime() {
        // US is checked first, so a code in both lists would get 13.
        if (isInUsCountry()) {
            return 13;
        } else if (isInEuCountry()) {
            return 16;
        } else {
            return -1;
        }
    }

    /**
     * Countries without a privacy regime (-1) always pass.
     *
     * @param dateOfBirth DOB
     * @return Returns if the user is at least {x} year old based on region if apply
     */
    public static boolean isPastRegulationDate(Date dateOfBirth) {
        int regulationYear = getPrivacyRegime();
        // Example: in the EU a 15-year-old fails since 15 is below 16; unregulated regions
        // short-circuit and never call getAge.
        return regulationYear == -1 || DateUtils.getAge(dateOfBirth) >= regulationYear;
    }

    public static boolean isRegulated() {
        return getPrivacyRegime() != -1;
    }

    /**
     * Special custom package
     */
    public static boolean isSpecialPackage() {
        // Independent of locale.
        return PackageUtils.isCustomPackage();
    }

    /**
     * Check if a country is any listed EU member
     *
     * @return true the current user country is one of the 28 EU countries
     */
    public static boolean isInEuCountry() {
        final Locale locale = LocaleUtils2.getDefaultLocale();
        return isEuCountry(locale.getCountry());
    }

    public static boolean isEuCountry(String countryOrRegion) {
        // Case-insensitive, so "fr" matches; a null code throws NullPointerException.
        return Arrays.asList(EU_COUNTRIES).contains(countryOrRegion.toUpperCase());
    }

    /**
     * Check if a country is EU/EEC region or custom package special conditions
     */
    public static boolean isEuRegion() {
        final Locale locale = LocaleUtils2.getDefaultLocale();
        return isEuRegionOrSpecial(locale.getCountry());
    }

    /**
     * True for any country whenever the special-package check passes.
     */
    public static boolean isEuRegionOrSpecial(String countryOrRegion) {
        // In EU/EEC region OR under any special condition such as PackageUtils
        return isEuCountry(countryOrRegion) || isSpecialPackage();
    }

    public static boolean isInUsCountry() {
        final Locale locale = LocaleUtils2.getDefaultLocale();
        return isUsCountry(locale.getCountry());
    }

    public static boolean isUsCountry(String countryOrRegion) {
        return Arrays.asList(US_COUNTRIES).contains(countryOrRegion.toUpperCase());
    }
}
