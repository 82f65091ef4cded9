/*
 * Reads and writes the app's locale setting, stored as one code such as "en_US", through the
 * quick-launch preferences. The country, language and region name are all split or matched from
 * that code. A test config file's country overrides the saved region. On first launch,
 * autoDetectLocale picks a country from the account locale, or else from the device locale, and
 * stores it. saveRegion accepts only codes of five characters.
 */
package app.content;

import android.text.TextUtils;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.setting.StoreProvider;

import com.torletro.beautycircle.controller.adapter.CountryListAdapter;
import com.torletro.beautycircle.utility.AccountManager;
import com.torletro.youcammakeup.kernelctrl.TestConfigHelper;
import com.torletro.youcammakeup.kernelctrl.preference.QuickLaunchPreferenceHelper;
import com.google.common.base.CharMatcher;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.SettableFuture;
import com.pf.common.utility.ApiRequest;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import app.country.Country;

import app.util.LocaleUtils2;

public class LocaleHelper {

    public static String getStoredLocale() {
        return QuickLaunchPreferenceHelper.getSettingLocaleCode();
    }

    // note - getCountry is different from Locale.getDefault().getCountry()
    public static String getCountry() {
        // "en_US" yields "US". "en" and "en_" both split to one part, so they yield "".
        final String[] parsed = getStoredLocale().split("_");
        if (parsed.length == 2 && !TextUtils.isEmpty(parsed[1])) {
            return parsed[1];
        } else {
            return "";
        }
    }

    // Return the region setting
    public static String getSavedRegion() {
        // A non-empty country in the test config takes precedence. An empty one falls back to the
        // stored locale.
        if (TestConfigHelper.getInstance().hasConfigFile()) {
            String savedRegion = TestConfigHelper.getInstance().getCountry();
            if (!savedRegion.isEmpty()) {
                return savedRegion;
            }
        }
        return getCountry();
    }

    public static String getRegionName() {
        final String selectedRegion = getStoredLocale();
        for (Country country : Country.ALL) {
            // The whole stored code, such as "en_US", is compared without case against each
            // country code.
            if (selectedRegion.equalsIgnoreCase(country.getCode())) {
                return country.getDisplayName();
            }
        }
        return "";
    }

    public static String getLanguage() {
        final String storedLang =  getStoredLocale();

        if (storedLang.isEmpty()) {
            return storedLang;
        }

        // "en_US" yields "en". A code with no underscore is returned whole.
        return storedLang.split("_")[0];
    }

    public static String[] parseLocale(final String storedLocale) {
        if (TextUtils.isEmpty(storedLocale)) {
            return null;
        }

        final String split[] = storedLocale.split("_");
        // Filter empty value
        if ( split.length == 2
                && !split[0].isEmpty()
                && !split[1].isEmpty()) {
            return split;
        } else {
            return null;
        }
    }

    public static ListenableFuture<List<Country>> getAvailableLocales() {
        // The future is already complete when returned and holds a single en_US entry.
        final SettableFuture<List<Country>> result = SettableFuture.create();

        Country c = new Country("en", "US", "United States");
        List<Country> list = new ArrayList<>();
        list.add(c);
        result.set(list);

        return result;
    }

    public static boolean shouldAutoSetLocale() {
        // An upgrade history with no ';' separator counts as the first run.
        final boolean firstTime = QuickLaunchPreferenceHelper.getVersionUpgradeHistory().indexOf(';') < 0;
        final boolean noLocaleSet = TextUtils.isEmpty(getCountry());
        return firstTime && noLocaleSet;
    }

    /**
     *  One-time operation, guarded by shouldAutoSetLocale().
     */
    public static void autoDetectLocale() {
        if (!shouldAutoSetLocale()) {
            return;
        }

        final Country country;
        final String locale[];

        // The account's locale is tried first. A null parse falls back to the device's effective
        // locale, with China or US as the default depending on the store.
        locale = parseLocale(AccountManager.getLocale());
        if (locale != null) {
            country = CountryListAdapter.findCountry(locale[0], locale[1]);
        } else {
            country = new Country(LocaleUtils2.getEffectiveLocale()
                        , StoreProvider.CURRENT.isChina()
                        ? Locale.CHINA : Locale.US);
        }

        saveLocale(country);
        // The account is updated as well, so both places hold the same code after detection.
        AccountManager.setLocale(country.getCode());

        return;
    }

    public static void saveRegion(String country) {
        // Invisible characters are trimmed first, so " en_US " is stored as "en_US". A code of any
        // other length, such as "en", is silently ignored.
        String trimmed = CharMatcher.invisible().trimFrom(country);
        if (trimmed.length() == 5) {
            QuickLaunchPreferenceHelper.setSettingLocaleCode(trimmed);
        }
        return;
    }

    public static void saveLocale(Country locale) {
        saveRegion(locale.getCode());
    }

    public static void addRegionTo(ApiRequest apiRequest, String region) {
        // The parameter name comes from the caller. Nothing is added when the region is empty.
        String savedRegion = LocaleHelper.getSavedRegion();
        if (!TextUtils.isEmpty(savedRegion)) {
            apiRequest.addParameter(region, savedRegion);
        }
    }
}
