/*
 * Keeps per-placement ad bookkeeping (show counters, last check times and a last show time) in a
 * private preferences file named "YMK_NATIVE_AD", reached through the NativeAdStore holder. Every
 * accessor goes through the shared int and long helpers, which differ on an empty key: reads
 * throw, writes do nothing. Counters and times read as 0 until they are first written, and a reset
 * writes 0 back. Writes use apply(), so the new value is visible to later reads at once while the
 * disk write happens in the background.
 */
package app.ads3;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.Globals;

import java.util.concurrent.TimeUnit;

import app.util.PreferencesWrapper;

public class AdPreferences {
    /**
     * One day in milliseconds, 86,400,000.
     */
    public static final long ONE_DAY_MILLIS = TimeUnit.DAYS.toMillis(1);

    /**
     * The store lives in a nested holder class, so the wrapper is built only when this is first
     * called, and Globals.getAppContext() must already return a context by then.
     */
    public static SharedPreferences getPreferences() {
        return NativeAdStore.store;
    }

    /**
     * A null or empty key throws IllegalArgumentException. The Long default is unboxed for
     * getLong, so a null default fails with a NullPointerException instead of being returned.
     */
    public static Long getLongPref(String key, Long defaultValue) {
        if (TextUtils.isEmpty(key)) {
            throw new IllegalArgumentException("Parameter must be not null.");
        }

        return getPreferences().getLong(key, defaultValue);
    }

    /**
     * An empty key also throws, here as NullPointerException, so the null and empty cases fail the
     * same way.
     */
    public static int getInt3(final String key, final int defaultValue) {
        if (TextUtils.isEmpty(key)) {
            throw new NullPointerException("Parameter must be not null.");
        }

        return getPreferences().getInt(key, defaultValue);
    }

    /**
     * An empty key is ignored silently, unlike the readers, so a bad key loses the write without
     * any error.
     */
    public static void putInt3(final String key, final int value) {
        if (TextUtils.isEmpty(key)) {
            return;
        }

        getPreferences().edit().putInt(key, value).apply();
    }

    /**
     * The Long is unboxed for putLong, so l must not be null.
     */
    public static void putLong3(final String key, final Long l) {
        if (TextUtils.isEmpty(key)) {
            return;
        }

        getPreferences().edit().putLong(key, l).apply();
    }

    /** Whether the native ad data needs to be queried again. */
    public static boolean isNativeAdNeedQuery() {
        // Delegates to the expiry check of the native-ad cache config in AdsCache rather than to
        // anything stored here.
        return AdsCache.isNeedQuery();
    }

    /**
     * Reads the count, defaulting to 0, and writes it back plus one, for example 2 becomes 3. The
     * read and the write are two separate calls with no lock between them.
     */
    public static void incrementAppOpenShowCount() {
        putInt3("APP_OPEN_AD_AD_SHOW_COUNT", getAppOpenAdShowCount() + 1);
    }

    public static int getAppOpenAdShowCount() {
        return getInt3("APP_OPEN_AD_AD_SHOW_COUNT", 0);
    }

    public static void resetAppOpenAdShowCount() {
        putInt3("APP_OPEN_AD_AD_SHOW_COUNT", 0);
    }

    /**
     * A result of 0 means the time was never recorded or has been reset.
     */
    public static long getLastAppOpenAdCheckTime() {
        return getLongPref("LAST_APP_OPEN_AD_CHECK_TIME", 0L);
    }

    /**
     * Stores wall-clock milliseconds, which are comparable with ONE_DAY_MILLIS intervals.
     */
    public static void updateLastAppOpenAdCheckTime() {
        putLong3("LAST_APP_OPEN_AD_CHECK_TIME", System.currentTimeMillis());
    }

    public static void resetLastAppOpenAdCheckTime() {
        putLong3("LAST_APP_OPEN_AD_CHECK_TIME", 0L);
    }

    /**
     * This show time has a getter and an updater but no reset here.
     */
    public static long getLastAppOpenAdShowTime() {
        return getLongPref("LAST_APP_OPEN_AD_SHOW_TIME", 0L);
    }

    public static void updateLastAppOpenAdShowTime() {
        putLong3("LAST_APP_OPEN_AD_SHOW_TIME", System.currentTimeMillis());
    }

    public static void incrementLauncherBannerShowCount() {
        putInt3("LAUNCHER_BANNER_AD_SHOW_COUNT", getLauncherBannerShowCount() + 1);
    }

    public static int getLauncherBannerShowCount() {
        return getInt3("LAUNCHER_BANNER_AD_SHOW_COUNT", 0);
    }

    public static void resetLauncherBannerShowCount() {
        putInt3("LAUNCHER_BANNER_AD_SHOW_COUNT", 0);
    }

    public static long getLastLauncherBannerCheckTime() {
        return getLongPref("LAST_LAUNCHER_BANNER_AD_CHECK_TIME", 0L);
    }

    public static void updateLastLauncherBannerCheckTime() {
        long time = System.currentTimeMillis();
        putLong3("LAST_LAUNCHER_BANNER_AD_CHECK_TIME", time);
    }

    public static void resetLastLauncherBannerCheckTime() {
        putLong3("LAST_LAUNCHER_BANNER_AD_CHECK_TIME", 0L);
    }

    public static void incrementPickerInterstitialShowCount() {
        putInt3("PICKER_INTERSTITIAL_SHOW_COUNT", getPickerInterstitialShowCount() + 1);
    }

    public static int getPickerInterstitialShowCount() {
        return getInt3("PICKER_INTERSTITIAL_SHOW_COUNT", 0);
    }

    public static void resetPickerInterstitialShowCount() {
        putInt3("PICKER_INTERSTITIAL_SHOW_COUNT", 0);
    }

    public static long getLastPickerInterstitialCheckTime() {
        return getLongPref("LAST_PICKER_INTERSTITIAL_AD_CHECK_TIME", 0L);
    }

    public static void updateLastPickerInterstitialCheckTime() {
        putLong3("LAST_PICKER_INTERSTITIAL_AD_CHECK_TIME", System.currentTimeMillis());
    }

    public static void resetLastPickerInterstitialCheckTime() {
        putLong3("LAST_PICKER_INTERSTITIAL_AD_CHECK_TIME", 0L);
    }

    public static void incrementResultPageInterstitialShowCount() {
        // The result-page and camera keys end in "_2", so they never share values with same-named
        // keys that lack the suffix.
        putInt3("RESULT_PAGE_INTERSTITIAL_SHOW_COUNT_2", getResultPageInterstitialShowCount() + 1);
    }

    public static int getResultPageInterstitialShowCount() {
        return getInt3("RESULT_PAGE_INTERSTITIAL_SHOW_COUNT_2", 0);
    }

    public static void resetResultPageInterstitialShowCount() {
        putInt3("RESULT_PAGE_INTERSTITIAL_SHOW_COUNT_2", 0);
    }

    public static long getLastResultPageInterstitialCheckTime() {
        return getLongPref("LAST_RESULT_PAGE_INTERSTITIAL_AD_CHECK_TIME_2", 0L);
    }

    public static void updateLastResultPageInterstitialCheckTime() {
        putLong3("LAST_RESULT_PAGE_INTERSTITIAL_AD_CHECK_TIME_2", System.currentTimeMillis());
    }

    public static void resetLastResultPageInterstitialCheckTime() {
        putLong3("LAST_RESULT_PAGE_INTERSTITIAL_AD_CHECK_TIME_2", 0L);
    }

    public static void incrementCameraInterstitialShowCount() {
        putInt3("CAMERA_INTERSTITIAL_SHOW_COUNT_2", getCameraInterstitialShowCount() + 1);
    }

    public static int getCameraInterstitialShowCount() {
        return getInt3("CAMERA_INTERSTITIAL_SHOW_COUNT_2", 0);
    }

    public static void resetCameraInterstitialShowCount() {
        putInt3("CAMERA_INTERSTITIAL_SHOW_COUNT_2", 0);
    }

    public static long getLastCameraInterstitialCheckTime() {
        return getLongPref("LAST_CAMERA_INTERSTITIAL_AD_CHECK_TIME_2", 0L);
    }

    public static void updateLastCameraInterstitialCheckTime() {
        putLong3("LAST_CAMERA_INTERSTITIAL_AD_CHECK_TIME_2", System.currentTimeMillis());
    }

    public static void resetLastCameraInterstitialCheckTime() {
        putLong3("LAST_CAMERA_INTERSTITIAL_AD_CHECK_TIME_2", 0L);
    }

    /**
     * Holder class: the JVM initializes store on the first access to NativeAdStore, which makes
     * the creation lazy and thread-safe without explicit locking.
     */
    public static class NativeAdStore {
        public final static PreferencesWrapper store = new PreferencesWrapper(Globals.getAppContext(), "YMK_NATIVE_AD", Context.MODE_PRIVATE);
    }
}
