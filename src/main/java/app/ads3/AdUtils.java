/*
 * Static ad helpers: one decides whether the app counts as running in a restricted region, from
 * the store build and the country code in the init response, and the other maps an ad type label
 * to a numeric code. The private constructor passes null to AdConfig, so the class only serves its
 * static methods.
 */
package app.ads3;

import android.text.TextUtils;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.setting.StoreProvider;

import com.torletro.youcammakeup.kernelctrl.preference.QuickLaunchPreferenceHelper;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.ad.AdConfig;

public class AdUtils extends AdConfig {

    private AdUtils() {
        super(null);
    }

    /**
     * 當商店為中國版，或國碼為空或為 CN 時，回傳 true，否則 false。
     *
     * @return 當為特定地區，回傳 <code>true</code>，否則 <code>false</code>。
     */
    public static boolean isRestrictedRegion() {
        // A China store build returns true before the country code is read.
        if (StoreProvider.CURRENT.isChina()) return true;
        final String countryCode = QuickLaunchPreferenceHelper.getInitResponseCountryCode();
        // A missing or empty country code counts as restricted, and the match is case-insensitive,
        // so "cn" also returns true.
        return TextUtils.isEmpty(countryCode) || countryCode.equalsIgnoreCase("CN");
    }

    /**
     * The label maps first to an index (0 to 4, or -1 if unknown) and then to the code; for
     * example "Banner Ad" gives 2 and then 29. "Auto" and any unknown label both give 0, and a
     * null label throws from the String switch.
     */
    public static int getAdTypeCode(String adType) {
        int adTypeCode;
        switch (adType) {
            case "None":
                adTypeCode = 0;
                break;
            case "Native Ad":
                adTypeCode = 1;
                break;
            case "Banner Ad":
                adTypeCode = 2;
                break;
            case "Interstitial Ad":
                adTypeCode = 3;
                break;
            case "Auto":
                adTypeCode = 4;
                break;
            default:
                adTypeCode = -1;
                break;
        }

        switch (adTypeCode) {
            case 0:
                return 20;
            case 1:
                return 26;
            case 2:
                return 29;
            case 3:
                return 30;
            case 4:
                return 0;
            default:
                return 0;
        }
    }
}
