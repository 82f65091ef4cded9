package veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.banner;

import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.google.common.collect.Sets;

import ad.unit.AdUnitPayload;

import app.util.CollectionUtils;
import app.util.PreferencesWrapper;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import app.response.ResultResponse;

/**
 * Static accessors over one shared preferences store for banner data. Per-ad-unit result and
 * history JSON is saved under the ad unit ID plus a suffix, and each such key is also recorded in
 * a tracked key set so that clearHistory can remove them together. Request times are stored per ad
 * unit type and drive the one-day freshness check used before fetching. Country, language, landing
 * brand and promote-subscribe values use fixed keys outside the tracked set.
 */
public class BannerPrefs {

    // Tracks a stored key so that clearHistory can remove it
    public static void addHistoryKey(String key) {
        // getHistoryKeys returns a fresh copy, so the key reaches storage only when the whole set
        // is written back; adding a key that is already present changes nothing.
        Set<String> keys = getHistoryKeys();
        keys.add(key);
        getPrefs().setStringSet("KEY_ALL_RESULT_AND_HISTORY_LIST", keys);
    }

    // Pattern: [AdUnitID]_HISTORY
    public static void saveHistory(String adUnitID, String json) {
        // The key is registered before the JSON is written, so clearHistory can find it later.
        String key = adUnitID + "_HISTORY";
        addHistoryKey(key);
        getPrefs().setString(key, json);
    }

    // Pattern: [AdUnitID]_RESULT
    public static void saveResult(String adUnitID, String json) {
        String key = adUnitID + "_RESULT";
        addHistoryKey(key);
        getPrefs().setString(key, json);
    }

    public static String getCurrentCountry() {
        return getPrefs().getString("CURRENT_COUNTRY", "");
    }

    public static void setCurrentCountry(String country) {
        getPrefs().setString("CURRENT_COUNTRY", country);
    }

    public static String getCurrentLanguage() {
        return getPrefs().getString("CURRENT_LANGUAGE", "");
    }

    public static void setCurrentLanguage(String country) {
        getPrefs().setString("CURRENT_LANGUAGE", country);
    }

    public static void setLandingBrand(String json) {
        // The key is the DEFAULT_LANDING_BRAND type string itself, with no suffix.
        getPrefs().setString(BannerUtils.BannerAdUnitType.DEFAULT_LANDING_BRAND.getType(), json);
    }

    public static Map<String, List<AdUnitPayload.BannerItem>> getLandingBrands() {
        return BannerUtils.parseBannerMap(getPrefs().getString(BannerUtils.BannerAdUnitType.DEFAULT_LANDING_BRAND.getType(), ""));
    }

    public static ResultResponse getResult(String adUnitID) {
        // A missing entry reaches the parser as an empty string.
        return BannerUtils.parseBannerData(getPrefs().getString(adUnitID + "_RESULT", ""));
    }

    public static ArrayList<AdUnitPayload.BannerItem> getHistory(String adUnitID) {
        return BannerUtils.parseBannerList(getPrefs().getString(adUnitID + "_HISTORY", ""));
    }

    public static Set<String> getHistoryKeys() {
        Set<String> defaultSet = new HashSet<>();
        Set<String> trackedResultIDs = getPrefs().getStringSet("KEY_ALL_RESULT_AND_HISTORY_LIST", defaultSet);

        // A null or empty stored set is replaced by an empty set, and in each case a new HashSet
        // is returned, so callers may change it freely.
        return Sets.newHashSet(CollectionUtils.isEmpty(trackedResultIDs) ? defaultSet : trackedResultIDs);
    }

    public static void clearHistory() {
        // Only tracked keys are removed; request times, country, language, landing brands and the
        // promote-subscribe entries stay.
        for (String historyKey: getHistoryKeys()) {
            getPrefs().removeKey(historyKey);
        }

        getPrefs().setStringSet("KEY_ALL_RESULT_AND_HISTORY_LIST", new HashSet<>());
    }

    public static boolean isRecentRequest(String adUnitType) {
        if (TextUtils.isEmpty(adUnitType)) {
            return false;
        }

        // A type that was never requested reads as time 0. The result is true unless
        // BannerUtils.isExpired reports that time as expired for a span of ONE_DAY_MILLIS.
        long prevRequestTime = getPrefs().getLong(adUnitType + "_LAST_REQUEST_TIME", 0L);

        return !BannerUtils.isExpired(prevRequestTime, BannerUtils.ONE_DAY_MILLIS);
    }

    public static void setLastRequestTime(String adUnitType, long lastRequestTime) {
        // An empty type or a negative time is ignored, and the previous value stays.
        if (TextUtils.isEmpty(adUnitType) || lastRequestTime < 0) {
            return;
        }

        getPrefs().setLong(adUnitType + "_LAST_REQUEST_TIME", lastRequestTime);
    }

    public static PreferencesWrapper getPrefs() {
        // PrefsHolder is initialised on its first access, so the store named YOUPERFECT_BANNER is
        // created only when a preference is first used, and that one instance is shared.
        return PrefsHolder.prefs;
    }

    @Nullable
    public static ResultResponse getPromoteSubscribeResult() {
        return BannerUtils.parseBannerData(getPrefs().getString("PROMOTE_SUBSCRIBE_BANNER_RESULT", ""));
    }

    public static void setPromoteSubscribeResult(String json) {
        // These fixed keys are never added to the tracked set, so clearHistory keeps the
        // promote-subscribe entries.
        getPrefs().edit().putString("PROMOTE_SUBSCRIBE_BANNER_RESULT", json).apply();
    }

    @Nullable
    public static ResultResponse getPromoteSubscribeServerResponse() {
        return BannerUtils.parseBannerData(getPrefs().getString("PROMOTE_SUBSCRIBE_BANNER_SERVER_RESPONSE", ""));
    }

    public static void setPromoteSubscribeServerResponse(String json) {
        getPrefs().edit().putString("PROMOTE_SUBSCRIBE_BANNER_SERVER_RESPONSE", json).apply();
    }

    public static ArrayList<AdUnitPayload.BannerItem> getPromoteSubscribeHistory() {
        return BannerUtils.parseBannerList(getPrefs().getString("PROMOTE_SUBSCRIBE_BANNER_HISTORY", ""));
    }

    public static void setPromoteSubscribeHistory(String json) {
        getPrefs().edit().putString("PROMOTE_SUBSCRIBE_BANNER_HISTORY", json).apply();
    }

    public static class PrefsHolder {
        public static final PreferencesWrapper prefs = new PreferencesWrapper("YOUPERFECT_BANNER");
    }
}
