package com.torletro.youcammakeup.kernelctrl.preference;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.Globals;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.abtest.ABTestController;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.camera.LiveCategoryCtrl;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.clflurry.UInstallTrackEvent;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.setting.StoreProvider;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.setting.PhotoQuality;
import com.pf.common.android.PackageUtils;
import com.pf.ymk.model.BeautyMode;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import json.GsonHelper;

import org.json.JSONArray;

import rateus.RateUsPreferences;

import app.sku.LanguageFilter;

import app.util.PreferencesWrapper;

/**
 * Holds only static members and is final, so it is used without instances; all state lives in the
 * store behind the preferences field.
 */
public final class PreferenceHelper {

    /**
     * The one store behind every accessor here; being public, other code can read or write the
     * same keys directly, and commit() reaches into its inner preferences field.
     */
    public static final PreferencesWrapper preferences = new PreferencesWrapper("YOUCAMMAKEUP_ANDROID_SETTING");

    public static PreferencesWrapper getPreferences() {
        return preferences;
    }

    /**
     * Delegates to the wrapper's own validity check; no method in this class consults it before
     * reading or writing.
     */
    public static boolean isPreferencesValid() {
        return preferences.isValid();
    }

    /**
     * recordAppFirstLaunchTime relies on this presence test to write its time only once.
     */
    public static boolean hasPreference(@NonNull final String key) {
        return preferences.contains(key);
    }

    public static void setLauncherBannerRacingMode(boolean isRacingMode) {
        putBooleanPreference("LAUNCHER_BANNER_RACING_MODE", isRacingMode);
    }

    public static boolean isLauncherBannerRacingMode() {
        return getBooleanPreference("LAUNCHER_BANNER_RACING_MODE", false);
    }

    /**
     * Appends new banner ids to the stored JSON sequence in call order, skipping ids already
     * stored and the id "ad". Example: stored ["a"], a call with ("a","b","ad") writes ["a","b"].
     * The skip test looks only at the stored list, so an id passed twice in one call is appended
     * twice.
     */
    public static void appendLauncherBannerSeenIds(String... ids) {
        List<String> seenIds = getLauncherBannerSeenIds();
        // Seeded with the stored ids so that new ones land after them and the old order is kept.
        JSONArray jsonArray = new JSONArray(seenIds);
        for (String id : ids) {
            if (seenIds.contains(id)) {
                continue;
            }
            if (TextUtils.equals(id, "ad")) {
                continue;
            }
            jsonArray.put(id);
        }
        // An unchanged length means every id was skipped, so the store is left untouched.
        if (jsonArray.length() == seenIds.size()) {
            return;
        }
        putStringPreference("LAUNCHER_BANNER_LAST_SEEN_ID_SEQUENCE", jsonArray.toString());
    }

    /**
     * Parses the stored JSON array into a list of strings. The unset default "" and any text that
     * fails to parse throw inside the try and come back as an empty list, so callers get no
     * exception from a bad stored value.
     */
    public static List<String> getLauncherBannerSeenIds() {
        try {
            JSONArray jsonArray = new JSONArray(getStringPreference("LAUNCHER_BANNER_LAST_SEEN_ID_SEQUENCE", ""));
            List<String> list = new ArrayList<>();
            for (int i = 0; i < jsonArray.length(); i++) {
                String value = jsonArray.getString(i);
                list.add(value);
            }
            // Unmodifiable, so callers that want to add must copy it first, as the add methods
            // below do.
            return Collections.unmodifiableList(list);
        } catch (Throwable e) {
            return Collections.emptyList();
        }
    }

    /**
     * Writes an empty JSON array "[]" rather than removing the key; getLauncherBannerSeenIds reads
     * both as an empty list.
     */
    public static void clearLauncherBannerSeenIds() {
        JSONArray jsonArray = new JSONArray(Collections.emptyList());
        putStringPreference("LAUNCHER_BANNER_LAST_SEEN_ID_SEQUENCE", jsonArray.toString());
    }

    /**
     * Returns the store's set as given, and the immutable empty set when unset, so it must be
     * copied before any change, as addHatedEffectPack does.
     */
    public static Set<String> getHatedEffectPacks() {
        return getStringSetPreference("HATED_EFFECT_PACKS", Collections.emptySet());
    }

    /** Guids of downloaded items the user removed; kept out of the lists. */
    public static Set<String> getRemovedGuids() {
        // The copy into a new HashSet lets callers change the result; the unset default is the
        // immutable empty set, which would reject an add.
        return new HashSet<>(getStringSetPreference("REMOVED_ITEM_GUIDS", Collections.emptySet()));
    }

    /** A look the user deleted from a collection: listed with the removed guids, so the lists leave it out. */
    public static void addDeletedCollectionLook(String lookGuid) {
        // Read, add, write back the whole set. Since getRemovedGuids already returns a mutable
        // copy, the add is made on that copy; a guid already present leaves the set unchanged but
        // it is still written.
        Set<String> guids = getRemovedGuids();
        guids.add(lookGuid);
        putStringSetPreference("REMOVED_ITEM_GUIDS", guids);
    }

    /** Guids of looks the user chose to keep; never deleted with the others. */
    public static Set<String> getKeptLookGuids() {
        // Returns a mutable copy, like getRemovedGuids; no method in this class writes this key.
        return new HashSet<>(getStringSetPreference("KEPT_LOOK_GUIDS", Collections.emptySet()));
    }

    public static void addHatedEffectPack(String effectPack) {
        final Set<String> prev = getHatedEffectPacks();
        // prev may be the immutable empty set, so the new pack goes into a HashSet copy before the
        // whole set is written back.
        Set<String> effectPacksSetting = new HashSet<>(prev);
        effectPacksSetting.add(effectPack);
        putStringSetPreference("HATED_EFFECT_PACKS", effectPacksSetting);
    }

    /**
     * Same JSON-array parsing as getLauncherBannerSeenIds, under its own key: unset or malformed
     * text gives an empty list, and the result is unmodifiable.
     */
    public static List<String> getFreeMakeupCollections() {
        try {
            JSONArray jsonArray = new JSONArray(getStringPreference("FREE_MAKEUP_COLLECTIONS", ""));
            List<String> list = new ArrayList<>();
            for (int i = 0; i < jsonArray.length(); i++) {
                String value = jsonArray.getString(i);
                list.add(value);
            }
            return Collections.unmodifiableList(list);
        } catch (Throwable e) {
            return Collections.emptyList();
        }
    }

    public static void addFreeMakeupCollection(String id) {
        // Copied because the getter's list is unmodifiable. An id already present is not added
        // twice, yet the unchanged value is still rewritten.
        List<String> ids = new ArrayList<>(getFreeMakeupCollections());
        if (!ids.contains(id)) {
            ids.add(id);
        }

        String value = new JSONArray(ids).toString();
        putStringPreference("FREE_MAKEUP_COLLECTIONS", value);
    }

    /**
     * Same JSON-array storage and parsing as getFreeMakeupCollections, kept under a separate key.
     */
    public static List<String> getFreePremiumLooks() {
        try {
            JSONArray jsonArray = new JSONArray(getStringPreference("FREE_PREMIUM_LOOKS", ""));
            List<String> list = new ArrayList<>();
            for (int i = 0; i < jsonArray.length(); i++) {
                String value = jsonArray.getString(i);
                list.add(value);
            }
            return Collections.unmodifiableList(list);
        } catch (Throwable e) {
            return Collections.emptyList();
        }
    }

    /**
     * Same add-if-absent-then-write as addFreeMakeupCollection. Example: stored ["p1"]; adding
     * "p2" writes ["p1","p2"], adding "p1" rewrites ["p1"].
     */
    public static void addFreePremiumLook(String id) {
        List<String> ids = new ArrayList<>(getFreePremiumLooks());
        if (!ids.contains(id)) {
            ids.add(id);
        }

        String value = new JSONArray(ids).toString();
        putStringPreference("FREE_PREMIUM_LOOKS", value);
    }

    /**
     * Same JSON-array storage and parsing as the other free lists, under its own key.
     */
    public static List<String> getFreePremiumPatterns() {
        try {
            JSONArray jsonArray = new JSONArray(getStringPreference("FREE_PREMIUM_PATTERNS", ""));
            List<String> list = new ArrayList<>();
            for (int i = 0; i < jsonArray.length(); i++) {
                String value = jsonArray.getString(i);
                list.add(value);
            }
            return Collections.unmodifiableList(list);
        } catch (Throwable e) {
            return Collections.emptyList();
        }
    }

    /**
     * Same add-if-absent-then-write as addFreePremiumLook.
     */
    public static void addFreePremiumPattern(String id) {
        List<String> ids = new ArrayList<>(getFreePremiumPatterns());
        if (!ids.contains(id)) {
            ids.add(id);
        }

        String value = new JSONArray(ids).toString();
        putStringPreference("FREE_PREMIUM_PATTERNS", value);
    }

    /**
     * Defaults to true, so the video watermark is on until false is stored.
     */
    public static boolean isVideoWatermarkEnabled() {
        return getBooleanPreference("VIDEO_WATERMARK_SWITCH", true);
    }

    public static void setVideoWatermarkSwitch(boolean isOpen) {
        putBooleanPreference("VIDEO_WATERMARK_SWITCH", isOpen);
    }

    /** Whether the live camera last ran on the back camera (it opens on it again). */
    public static boolean isUsingBackCamera() {
        return getBooleanPreference("USING_BACK_CAMERA", false);
    }

    public static void setUsingBackCamera(boolean usingBackCamera) {
        putBooleanPreference("USING_BACK_CAMERA", usingBackCamera);
    }

    /**
     * Reads WATERMARK_SWITCH, defaulting to true; no setter in this class writes that key, and the
     * photo and video switches use keys of their own.
     */
    public static boolean isWatermarkSwitchOn() {
        return getBooleanPreference("WATERMARK_SWITCH", true);
    }

    /** An export (full-size render) is running; kept so a crash during one can be told on the next start. */
    public static void markExportStart() {
        putBooleanPreference("EXPORT_IN_PROGRESS", true);
    }

    /**
     * Clears the flag that markExportStart sets; a true value found before this runs means a start
     * with no matching end.
     */
    public static void markExportEnd() {
        putBooleanPreference("EXPORT_IN_PROGRESS", false);
    }

    public static boolean isPhotoWatermarkSwitchOn() {
        return getBooleanPreference("PHOTO_WATERMARK_SWITCH", true);
    }

    public static void setPhotoWatermarkSwitch(boolean isOpen) {
        putBooleanPreference("PHOTO_WATERMARK_SWITCH", isOpen);
    }

    /**
     * Reads through getBooleanSetting, whose only addition over getBooleanPreference is a null-key
     * check.
     */
    public static boolean isGooglePlayStoreAnnounced() {
        return getBooleanSetting("ANNOUNCE_GOOGLE_PLAY_STORE_EXIST", false);
    }

    public static void setLanguageCode(String code) {
        putStringPreference("LanguageCode", code);
    }

    /**
     * The caller picks the fallback returned when no code was stored.
     */
    public static String getLanguageCode(String defaultVal) {
        return getStringPreference("LanguageCode", defaultVal);
    }

    /**
     * Reads through getStringSetting with "" as fallback; this class has no setter for the key.
     */
    public static String getPreviousCountryCode() {
        return getStringSetting("KEY_PREVIOUS_COUNTRY_CODE", "");
    }

    /**
     * The pack url and the page url are separate keys, each with its own remove method that
     * deletes the key so the getter falls back to "".
     */
    public static void setIbonHtmlPackUrl(String url) {
        putStringPreference("IBON_HTML_PACK_URL", url);
    }

    public static String getIbonHtmlPackUrl() {
        return getStringPreference("IBON_HTML_PACK_URL", "");
    }

    public static void removeIbonHtmlPackUrl() {
        removePreference("IBON_HTML_PACK_URL");
    }

    public static void setIbonHtmlUrl(String url) {
        putStringPreference("IBON_HTML_URL", url);
    }

    public static String getIbonHtmlUrl() {
        return getStringPreference("IBON_HTML_URL", "");
    }

    public static void removeIbonHtmlUrl() {
        removePreference("IBON_HTML_URL");
    }

    /**
     * Joins the items with commas and cuts the final comma. Example: ["x","y"] stores "x,y"; an
     * empty iterable stores "", which getIbonCollages reads as an empty list. An item that itself
     * contains a comma comes back as two items.
     */
    public static void setIbonCollages(Iterable<String> collages) {
        StringBuilder value = new StringBuilder();
        for (String s : collages) {
            value.append(s).append(",");
        }
        if (value.length() > 0) {
            value.setLength(value.length() - 1);
        }
        putStringPreference("IBON_COLLAGES", value.toString());
    }

    public static List<String> getIbonCollages() {
        String value = getStringPreference("IBON_COLLAGES", "");
        if (value.isEmpty()) {
            return Collections.emptyList();
        }
        // split drops trailing empty pieces, so "x,," reads as ["x"]; Arrays.asList gives a
        // fixed-size list on which add and remove throw.
        return Arrays.asList(value.split(","));
    }

    /**
     * Both promote-query flags default to false until their setters store true.
     */
    public static boolean isQueryPromoteMakeupCollection() {
        return getBooleanPreference("IS_QUERY_PROMOTE_MAKEUP_COLLECTION", false);
    }

    public static void setQueryPromoteMakeupCollection(boolean isQuery) {
        putBooleanPreference("IS_QUERY_PROMOTE_MAKEUP_COLLECTION", isQuery);
    }

    public static boolean isQueryPromoteLipArt() {
        return getBooleanPreference("IS_QUERY_PROMOTE_LIP_ART", false);
    }

    public static void setQueryPromoteLipArt(boolean isQuery) {
        putBooleanPreference("IS_QUERY_PROMOTE_LIP_ART", isQuery);
    }

    public static String getInplacePromoteLookMetadata() {
        return getStringPreference("INPLACE_PROMOTE_LOOK_METADATA", "");
    }

    public static void setInplacePromoteLookMetadata(String metadata) {
        putStringPreference("INPLACE_PROMOTE_LOOK_METADATA", metadata);
    }

    /** The stored item metadata of store looks: a JSON map of item guid to metadata JSON ("" when none). */
    public static String getItemMetadataJson() {
        return getStringPreference("ITEM_METADATA_JSON", "");
    }

    public static boolean isGuestUserUnderValidAge() {
        return getBooleanPreference("GUEST_USER_UNDER_VALID_AGE", false);
    }

    public static void setGuestUserUnderValidAge(boolean isGuestUserUnderValidAge) {
        putBooleanPreference("GUEST_USER_UNDER_VALID_AGE", isGuestUserUnderValidAge);
    }

    public static String getPromoteLipArtMetadata() {
        return getStringPreference("PROMOTE_LIP_ART_METADATA", "");
    }

    public static void setPromoteLipArtMetadata(String metadata) {
        putStringPreference("PROMOTE_LIP_ART_METADATA", metadata);
    }

    /**
     * Stores the enum's toString text, and the getter returns that raw text or "" when never set;
     * a null status throws before anything is written.
     */
    public static void setUInstallTrackStatus(UInstallTrackEvent.STATUS status) {
        putStringPreference("UInstallTrackStatus", status.toString());
    }

    public static String getUInstallTrackStatus() {
        return getStringPreference("UInstallTrackStatus", "");
    }

    /**
     * Defaults to "[]", an empty JSON array, unlike the list getters above whose default is "";
     * the text is stored and returned as is, without parsing here.
     */
    public static String getDeletedZenvoLiaIds() {
        return getStringPreference("DELETED_CLOUD_LOOK_IDS", "[]");
    }

    public static void setDeletedZenvoLiaIds(String ids) {
        putStringPreference("DELETED_CLOUD_LOOK_IDS", ids);
    }

    /**
     * The key is the user id followed by a fixed suffix, so 42 gives
     * "42_TIMES_ENTERING_VC_USER_PAGE" and each target user has a count of its own. The unset
     * default is 1, not 0.
     */
    public static int getTimesEnteringVcUserPage(long targetUserId) {
        return getIntPreference(targetUserId + "_TIMES_ENTERING_VC_USER_PAGE", 1);
    }

    /**
     * Read, add one, write back: the first call for a user stores 2, because the unset count reads
     * as 1.
     */
    public static void incrementTimesEnteringVcUserPage(long targetUserId) {
        putIntPreference(targetUserId + "_TIMES_ENTERING_VC_USER_PAGE", getTimesEnteringVcUserPage(targetUserId) + 1);
    }

    /**
     * True while the has-rated flag in the separate RateUsPreferences store is false and fewer
     * than 5 result-page prompts were shown; display counts 0 through 4 allow it, 5 stops it.
     */
    public static boolean shouldShowRateUsOnResultPage() {
        return !RateUsPreferences.getInstance().getBoolean("PREF_KEY_HAS_RATE", false) && (getResultPageRateUsDisplayCount() < 5);
    }

    /**
     * Starts at 1 when unset; incrementResultPageRateUsCoefficient raises it to at most 3, and
     * getResultPageRateUsThreshold multiplies it by 3.
     */
    public static int getResultPageRateUsCoefficient() {
        return getIntPreference("RESULT_PAGE_RATE_US_COEFFICIENT", 1);
    }

    public static void setResultPageRateUsSaveCount(int count) {
        putIntPreference("RESULT_PAGE_RATE_US_CURRENT_SAVE_COUNT", count);
    }

    public static void incrementResultPageRateUsDisplayCount() {
        putIntPreference("RESULT_PAGE_RATE_US_DISPLAY_COUNT", getResultPageRateUsDisplayCount() + 1);
    }

    public static void incrementResultPageRateUsCoefficient() {
        // Math.min caps the stored value at 3: 1 becomes 2, 2 becomes 3, and 3 stays 3.
        putIntPreference("RESULT_PAGE_RATE_US_COEFFICIENT", Math.min(3, getResultPageRateUsCoefficient() + 1));
    }

    /**
     * Gives 3, 6 or 9 saves for coefficients 1, 2 or 3.
     */
    public static int getResultPageRateUsThreshold() {
        return getResultPageRateUsCoefficient() * 3;
    }

    public static int getResultPageRateUsSaveCount() {
        return getIntPreference("RESULT_PAGE_RATE_US_CURRENT_SAVE_COUNT", 0);
    }

    public static int getResultPageRateUsDisplayCount() {
        return getIntPreference("RESULT_PAGE_RATE_US_DISPLAY_COUNT", 0);
    }

    /**
     * Camera counterpart of shouldShowRateUsOnResultPage, with its own display count: blocked once
     * the user has rated or after 5 camera displays.
     */
    public static boolean shouldShowRateUs() {
        return !RateUsPreferences.getInstance().getBoolean("PREF_KEY_HAS_RATE", false) && (getCameraRateUsDisplayCount() < 5);
    }

    /**
     * All four must hold: the current store is not China, isYmk4bPlatform is false,
     * shouldShowRateUs is true, and the camera save count has reached the threshold. Example:
     * coefficient 2 gives threshold 6, so the prompt waits for 6 counted saves.
     */
    public static boolean shouldShowRateUsPrompt() {
        StoreProvider storeProvider = StoreProvider.CURRENT;
        return !storeProvider.isChina() && !PackageUtils.isYmk4bPlatform() && PreferenceHelper.shouldShowRateUs() && getCameraRateUsSaveCount() >= getCameraRateUsThreshold();
    }

    public static int getCameraRateUsCoefficient() {
        return getIntPreference("CAMERA_RATE_US_COEFFICIENT", 1);
    }

    public static void setCameraRateUsCurrentSaveCount(int count) {
        putIntPreference("CAMERA_RATE_US_CURRENT_SAVE_COUNT", count);
    }

    public static void incrementCameraRateUsDisplayCount() {
        putIntPreference("CAMERA_RATE_US_DISPLAY_COUNT", getCameraRateUsDisplayCount() + 1);
    }

    /**
     * Capped at 3 like the result-page coefficient, moving the camera threshold from 3 to 6 to 9.
     */
    public static void incrementCameraRateUsCoefficient() {
        putIntPreference("CAMERA_RATE_US_COEFFICIENT", Math.min(3, getCameraRateUsCoefficient() + 1));
    }

    /**
     * Counts a save only under the same store, platform and shouldShowRateUs conditions that
     * shouldShowRateUsPrompt tests, so saves made while the prompt cannot appear do not
     * accumulate.
     */
    public static void incrementCameraRateUsSaveCount() {
        if (!StoreProvider.CURRENT.isChina() && !PackageUtils.isYmk4bPlatform() && shouldShowRateUs()) {
            setCameraRateUsCurrentSaveCount(getCameraRateUsSaveCount() + 1);
        }
    }

    public static int getCameraRateUsThreshold() {
        return getCameraRateUsCoefficient() * 3;
    }

    public static int getCameraRateUsSaveCount() {
        return getIntPreference("CAMERA_RATE_US_CURRENT_SAVE_COUNT", 0);
    }

    public static int getCameraRateUsDisplayCount() {
        return getIntPreference("CAMERA_RATE_US_DISPLAY_COUNT", 0);
    }

    /**
     * Example of the de-duplication: stored ["a","b","a"] returns ["b","a"]. Unset or malformed
     * text gives an empty list, and the result is unmodifiable.
     */
    public static List<String> getInplacePromoteCollectionIds() {
        try {
            JSONArray jsonArray = new JSONArray(getStringPreference("INPLACE_PROMOTE_COLLECTION_IDS", ""));
            List<String> list = new ArrayList<>();
            for (int i = 0; i < jsonArray.length(); i++) {
                final String id = jsonArray.getString(i);
                // Duplicates keep only their last position.
                list.remove(id);
                list.add(id);
            }
            return Collections.unmodifiableList(list);
        } catch (Throwable e) {
            return Collections.emptyList();
        }
    }

    /**
     * Writes the list exactly as given, duplicates included; the getter removes them on read.
     */
    public static void setInplacePromoteCollectionIds(List<String> ids) {
        String value = new JSONArray(ids).toString();
        putStringPreference("INPLACE_PROMOTE_COLLECTION_IDS", value);
    }

    /**
     * List.remove(Object) drops only the first match, but the getter has already removed
     * duplicates, so the id is gone entirely. An absent id leaves the list unchanged, and it is
     * still written back.
     */
    public static void removeInplacePromoteCollectionId(String id) {
        List<String> ids = new ArrayList<>(getInplacePromoteCollectionIds());
        ids.remove(id);
        setInplacePromoteCollectionIds(ids);
    }

    /**
     * Removes the first match of color from the comma-joined list, writes the rest and returns
     * true when nothing is left. Example: "red,blue" minus "red" stores "blue" and returns false.
     * Removing any color from an empty list returns true.
     */
    public static boolean removeInstaFitAddColor(String color) {
        // Copied because the getter may return the immutable empty list or a fixed-size
        // Arrays.asList view, neither of which accepts remove.
        List<String> colorList = new ArrayList<>(getInstaFitAddColors());
        // The guard only skips the remove; the write and the return still happen for an empty
        // list.
        if (!colorList.isEmpty()) {
            colorList.remove(color);
        }
        // TextUtils.join gives "" for an empty list, so removing the last color stores "", which
        // the getter reads back as an empty list.
        String targetResult = TextUtils.join(",", colorList);
        setStringPreferenceIfNotNull("INSTA_FIT_ADD_COLOR_LIST", targetResult);

        return colorList.isEmpty();
    }

    /**
     * Read through getStringPreferenceOrEmpty, so an unset key gives "" and an empty list;
     * otherwise the text is split on commas into a fixed-size list.
     */
    public static List<String> getInstaFitAddColors() {
        String color = getStringPreferenceOrEmpty("INSTA_FIT_ADD_COLOR_LIST");
        if (color.isEmpty()) {
            return Collections.emptyList();
        }
        String[] colorStr = color.split(",");
        return Arrays.asList(colorStr);
    }

    public static boolean isCmDeviceStatusCorrect() {
        return getBooleanPreference("IS_CM_DEVICE_STATUS_CORRECT", true);
    }

    public static void setCmDeviceStatusCorrect(boolean isCorrect) {
        putBooleanPreference("IS_CM_DEVICE_STATUS_CORRECT", isCorrect);
    }

    /**
     * Decodes the stored JSON with the shared Gson codec; when decoding yields null, as for the
     * unset default, a fresh LanguageFilter is returned in its place.
     */
    public static LanguageFilter getSkuLanguages() {
        LanguageFilter languages = GsonHelper.JsonCodec.fromJson(getStringPreference("SkuLanguages", ""), LanguageFilter.class);
        if (languages == null) {
            languages = new LanguageFilter();
        }
        return languages;
    }

    public static void setSkuLanguages(LanguageFilter languages) {
        putStringPreference("SkuLanguages", GsonHelper.JsonCodec.toJson(languages, LanguageFilter.class));
    }

    public static String getSkuLanguage() {
        return getStringPreference("SkuLanguage", "");
    }

    public static void setSkuVersion(float version) {
        putFloatPreference("SkuVersion", version);
    }

    /**
     * Defaults to false, while isSubtypeBlackListEnabled defaults to true; this class has no
     * setter for either key.
     */
    public static boolean isBlackListCheckEnabled() {
        return getBooleanPreference("ENABLE_CHECK_BLACK_LIST_TEST", false);
    }

    public static boolean isSubtypeBlackListEnabled() {
        return getBooleanPreference("ENABLE_SUBTYPE_BLACK_LIST", true);
    }

    /**
     * Per-id key: cid 7 gives "BeautyFilmTotalCount_7". removeBeautyFilmTotalCount deletes it,
     * after which reads return the caller's default again.
     */
    public static long getBeautyFilmTotalCount(long cid, long defaultVal) {
        return getLongPreference("BeautyFilmTotalCount_" + cid, defaultVal);
    }

    public static void setBeautyFilmTotalCount(long cid, long totalCount) {
        putLongPreference("BeautyFilmTotalCount_" + cid, totalCount);
    }

    public static void removeBeautyFilmTotalCount(long cid) {
        removePreference("BeautyFilmTotalCount_" + cid);
    }

    /**
     * The category name is appended to a fixed prefix, so each name keeps its own timestamp; a
     * null name becomes the text "null" in the key.
     */
    public static long getBeautyCategoryLastModified(String categoryName, long defaultVal) {
        return getLongPreference("BeautyCategory_LastModified_" + categoryName, defaultVal);
    }

    public static void removeBeautyCategoryLastModified(String categoryName) {
        removePreference("BeautyCategory_LastModified_" + categoryName);
    }

    public static void setBeautyCategoryLastModified(String categoryName, long timestamp) {
        putLongPreference("BeautyCategory_LastModified_" + categoryName, timestamp);
    }

    public static int getBeautyCategoryVersion(int defaultVal) {
        return getIntPreference("BeautyCategoryVersion", defaultVal);
    }

    public static void setBeautyCategoryVersion(int version) {
        putIntPreference("BeautyCategoryVersion", version);
    }

    /**
     * Each tip id gets its own key; a tip shows by default (true) until this stores false, and no
     * method here turns it back on.
     */
    public static void disableAutoDetectTip(@NonNull String tipId) {
        putBooleanPreference("AUTO_DETECT_TIP_" + tipId, false);
    }

    public static boolean shouldShowAutoDetectTip(@NonNull String tipId) {
        return getBooleanPreference("AUTO_DETECT_TIP_" + tipId, true);
    }

    // Live camera tabs the user has opened once (their "new" marks go), and the favorites-changed flag.
    public static void setNftTabClicked(boolean clicked) {
        putBooleanPreference("LIVE_CAM_NFT_TAB_CLICKED", clicked);
    }

    public static boolean isNftTabClicked() {
        return getBooleanPreference("LIVE_CAM_NFT_TAB_CLICKED", false);
    }

    public static void setRetouchTabClicked(boolean clicked) {
        putBooleanPreference("LIVE_CAM_RETOUCH_TAB_CLICKED", clicked);
    }

    public static boolean isRetouchTabClicked() {
        return getBooleanPreference("LIVE_CAM_RETOUCH_TAB_CLICKED", false);
    }

    public static void setHairTabClicked(boolean clicked) {
        putBooleanPreference("LIVE_CAM_HAIR_TAB_CLICKED", clicked);
    }

    public static boolean isHairTabClicked() {
        return getBooleanPreference("LIVE_CAM_HAIR_TAB_CLICKED", false);
    }

    public static void setFavoriteLooksUpdated(boolean updated) {
        putBooleanPreference("LIVE_CAM_FAVORITE_LOOKS_UPDATED", updated);
    }

    public static boolean isFavoriteLooksUpdated() {
        return getBooleanPreference("LIVE_CAM_FAVORITE_LOOKS_UPDATED", false);
    }

    // Live camera preview settings: face reshape, the debug filter overlay.
    public static void setReshapeEnabled(boolean enabled) {
        putBooleanPreference("LIVE_CAM_RESHAPE_ENABLED", enabled);
    }

    /**
     * Reshape defaults to on; the debug filter overlay defaults to off.
     */
    public static boolean isReshapeEnabled() {
        return getBooleanPreference("LIVE_CAM_RESHAPE_ENABLED", true);
    }

    public static void setDebugFilterEnabled(boolean enabled) {
        putBooleanPreference("LIVE_CAM_DEBUG_FILTER", enabled);
    }

    public static boolean isDebugFilterEnabled() {
        return getBooleanPreference("LIVE_CAM_DEBUG_FILTER", false);
    }

    /**
     * Defaults to false, so this dot appears only after a caller stores true; the edit-page dot
     * below works the same way.
     */
    public static void setShowMakeupCamFavoriteRedDot(boolean enable) {
        putBooleanPreference("SHOW_MAKEUP_CAM_FAVORITE_RED_DOT", enable);
    }

    public static boolean shouldShowMakeupCamFavoriteRedDot() {
        return getBooleanPreference("SHOW_MAKEUP_CAM_FAVORITE_RED_DOT", false);
    }

    public static void setShowEditPageFavoriteRedDot(boolean enable) {
        putBooleanPreference("SHOW_EDIT_PAGE_FAVORITE_RED_DOT", enable);
    }

    public static boolean shouldShowEditPageFavoriteRedDot() {
        return getBooleanPreference("SHOW_EDIT_PAGE_FAVORITE_RED_DOT", false);
    }

    /**
     * Defaults to true; this class has no setter, so only a direct write to the key turns the
     * dialog off.
     */
    public static boolean shouldShowAddPhotoTutorialDialog() {
        return getBooleanPreference("SHOW_ADD_PHOTO_TUTORIAL_DIALOG", true);
    }

    public static boolean isAddPhotoBringToTop() {
        return getBooleanPreference("ADD_PHOTO_BRING_TO_TOP", false);
    }

    public static boolean isSeeMoreFiltersCamera() {
        return getBooleanPreference("SEE_MORE_FILTERS_CAMERA", false);
    }

    public static void setSeeMoreFiltersCamera(boolean enable) {
        putBooleanPreference("SEE_MORE_FILTERS_CAMERA", enable);
    }

    public static boolean isSeeMoreFiltersEdit() {
        return getBooleanPreference("SEE_MORE_FILTERS_EDIT", false);
    }

    public static void setSeeMoreFiltersEdit(boolean enable) {
        putBooleanPreference("SEE_MORE_FILTERS_EDIT", enable);
    }

    /**
     * Defaults to true, so the combination counts as supported until false is stored.
     */
    public static boolean isLivePeltaRelWithMakeupSupported() {
        return getBooleanPreference("IS_SUPPORTED_LIVE_HAIR_DYE_WITH_MAKEUP", true);
    }

    public static void setLivePeltaRelWithMakeupSupported(boolean isSupported) {
        putBooleanPreference("IS_SUPPORTED_LIVE_HAIR_DYE_WITH_MAKEUP", isSupported);
    }

    public static void setEditEffectRedDotShown(boolean isShown) {
        putBooleanPreference("IS_EDIT_EFFECT_RED_DOT_SHOWN", isShown);
    }

    /**
     * Upgraded means the stored version is exactly 1; unset reads as 0, and any number other than
     * 1 also counts as not upgraded.
     */
    public static boolean isAiRemovalModelUpgraded() {
        return getIntSetting("AI_REMOVAL_MODEL_UPGRADE_VERSION", 0) == 1;
    }

    public static void setAiRemovalModelUpgraded() {
        setIntSettingPreferenceIfNotNull("AI_REMOVAL_MODEL_UPGRADE_VERSION", 1);
    }

    /** When the video-consultation brand wall was last opened (its promotion red dot is shown again the next day). */
    public static long getPromotionSeenTime() {
        return getLongPreference("POC_BRAND_CLICKED_TIME", 0L);
    }

    /**
     * Writes the same key that getPromotionSeenTime reads.
     */
    public static void setPocBrandClickedTime(long time) {
        putLongPreference("POC_BRAND_CLICKED_TIME", time);
    }

    /** The "remind me" explanation of the brand wall is shown once. */
    public static boolean isRemindMePromptShown() {
        return getBooleanPreference("IS_REMIND_ME_PROMPT_SHOWN", false);
    }

    public static void setRemindMePromptShown(boolean shown) {
        putBooleanPreference("IS_REMIND_ME_PROMPT_SHOWN", shown);
    }

    /**
     * These shown flags default to false, so each dot counts as not yet shown until its setter
     * stores true.
     */
    public static boolean isEditPagePriviLixRedDotShown() {
        return getBooleanPreference("IS_EDIT_PAGE_BODY_TUNER_RED_DOT_SHOWN", false);
    }

    public static void setEditPagePriviLixRedDotShown(boolean isShown) {
        putBooleanPreference("IS_EDIT_PAGE_BODY_TUNER_RED_DOT_SHOWN", isShown);
    }

    public static void setEditPageFaceGroupRedDotShown(boolean isShown) {
        putBooleanPreference("IS_EDIT_PAGE_FACE_GROUP_RED_DOT_SHOWN_5.66", isShown);
    }

    public static boolean isEditPageFaceGroupRedDotShown() {
        return getBooleanPreference("IS_EDIT_PAGE_FACE_GROUP_RED_DOT_SHOWN_5.66", false);
    }

    public static void setEditPageFaceReshapeRedDotShown(boolean isShown) {
        putBooleanPreference("IS_EDIT_PAGE_FACE_RESHAPE_RED_DOT_SHOWN", isShown);
    }

    public static boolean isEditPageFaceReshapeRedDotShown() {
        return getBooleanPreference("IS_EDIT_PAGE_FACE_RESHAPE_RED_DOT_SHOWN", false);
    }

    public static void setEditPageLipReshapeRedDotShown(boolean isShown) {
        putBooleanPreference("IS_EDIT_PAGE_LIP_RESHAPE_RED_DOT_SHOWN", isShown);
    }

    public static boolean isEditPageLipReshapeRedDotShown() {
        return getBooleanPreference("IS_EDIT_PAGE_LIP_RESHAPE_RED_DOT_SHOWN", false);
    }

    public static void setEditPageMouthGroupRedDotShown(boolean isShown) {
        putBooleanPreference("IS_EDIT_PAGE_MOUTH_GROUP_RED_DOT_SHOWN_5.66", isShown);
    }

    public static boolean isEditPageMouthGroupRedDotShown() {
        return getBooleanPreference("IS_EDIT_PAGE_MOUTH_GROUP_RED_DOT_SHOWN_5.66", false);
    }

    public static void setEditPageYcvbPromotionRedDotShown(boolean isShown) {
        putBooleanPreference("IS_EDIT_PAGE_YCVB_PROMOTION_RED_DOT_SHOWN", isShown);
    }

    public static boolean isEditPageYcvbPromotionRedDotShown() {
        return getBooleanPreference("IS_EDIT_PAGE_YCVB_PROMOTION_RED_DOT_SHOWN", false);
    }

    public static void setEditPageObjectRemovalRedDotShown(boolean isShown) {
        putBooleanPreference("IS_EDIT_PAGE_OBJECT_REMOVAL_RED_DOT_SHOWN", isShown);
    }

    public static boolean isEditPageObjectRemovalRedDotShown() {
        return getBooleanPreference("IS_EDIT_PAGE_OBJECT_REMOVAL_RED_DOT_SHOWN", false);
    }

    public static void setEditPageTwoColorHairTabRedDotShown(boolean isShown) {
        putBooleanPreference("IS_EDIT_PAGE_TWO_COLOR_HAIR_TAB_RED_DOT_SHOWN", isShown);
    }

    public static boolean isEditPageTwoColorHairTabRedDotShown() {
        return getBooleanPreference("IS_EDIT_PAGE_TWO_COLOR_HAIR_TAB_RED_DOT_SHOWN", false);
    }

    public static void setEditPremiumRedDotShown(boolean isShown) {
        putBooleanPreference("IS_EDIT_PREMIUM_RED_DOT_SHOWN", isShown);
    }

    public static boolean isEditPremiumRedDotShown() {
        return getBooleanPreference("IS_EDIT_PREMIUM_RED_DOT_SHOWN", false);
    }

    public static void setMakeupCamPremiumRedDotShown(boolean isShown) {
        putBooleanPreference("IS_MAKEUP_CAM_PREMIUM_RED_DOT_SHOWN", isShown);
    }

    public static boolean isMakeupCamPremiumRedDotShown() {
        return getBooleanPreference("IS_MAKEUP_CAM_PREMIUM_RED_DOT_SHOWN", false);
    }

    /**
     * The dot shows until the status is exactly 1, which setPriviLixArmRedDotStatus writes.
     */
    public static boolean shouldShowPriviLixArmRedDot() {
        return getIntSetting("BODY_TUNER_ARM_RED_DOT_STATUS", 0) != 1;
    }

    public static void setPriviLixArmRedDotStatus() {
        setIntSettingPreferenceIfNotNull("BODY_TUNER_ARM_RED_DOT_STATUS", 1);
    }

    /**
     * The dot shows until the status is exactly 1, which setPriviLixWaistRedDotStatus writes.
     */
    public static boolean shouldShowPriviLixWaistRedDot() {
        return getIntSetting("BODY_TUNER_WAIST_RED_DOT_STATUS", 0) != 1;
    }

    public static void setPriviLixWaistRedDotStatus() {
        setIntSettingPreferenceIfNotNull("BODY_TUNER_WAIST_RED_DOT_STATUS", 1);
    }

    /**
     * The dot shows until the status is exactly 1, which setPriviLixLegRedDotStatus writes.
     */
    public static boolean shouldShowPriviLixLegRedDot() {
        return getIntSetting("BODY_TUNER_LEG_RED_DOT_STATUS", 0) != 1;
    }

    public static void setPriviLixLegRedDotStatus() {
        setIntSettingPreferenceIfNotNull("BODY_TUNER_LEG_RED_DOT_STATUS", 1);
    }

    /**
     * The dot shows until the status is exactly 1, which setPriviLixProtectRedDotStatus writes.
     */
    public static boolean shouldShowPriviLixProtectRedDot() {
        return getIntSetting("BODY_TUNER_PROTECT_RED_DOT_STATUS", 0) != 1;
    }

    public static void setPriviLixProtectRedDotStatus() {
        setIntSettingPreferenceIfNotNull("BODY_TUNER_PROTECT_RED_DOT_STATUS", 1);
    }

    public static boolean shouldShowPriviLixProtectDialog() {
        return getBooleanSetting("BODY_TUNER_PROTECT_DIALOG_STATUS", true);
    }

    public static void resetPriviLixProtectDialogStatus() {
        // After this call, shouldShowPriviLixProtectDialog returns false. Its default when unset
        // is true.
        setBooleanPreferenceIfNotNull("BODY_TUNER_PROTECT_DIALOG_STATUS", Boolean.FALSE);
    }

    /**
     * Goes through the null-checking setter; with a literal key and Boolean.TRUE both checks pass,
     * so this is a plain write of true.
     */
    public static void markBodyEnhanceIntroDialogShown() {
        setBooleanPreferenceIfNotNull("IS_SHOWN_BODY_ENHANCE_INTRO_DIALOG", Boolean.TRUE);
    }

    public static boolean isBodyEnhanceIntroDialogShown() {
        return getBooleanSetting("IS_SHOWN_BODY_ENHANCE_INTRO_DIALOG", false);
    }

    public static void markBodySlimIntroDialogShown() {
        setBooleanPreferenceIfNotNull("IS_SHOWN_BODY_SLIM_INTRO_DIALOG", Boolean.TRUE);
    }

    public static boolean isBodySlimIntroDialogShown() {
        return getBooleanSetting("IS_SHOWN_BODY_SLIM_INTRO_DIALOG", false);
    }

    public static void resetAutoRestoreFirstTime() {
        setBooleanPreferenceIfNotNull("AUTO_RESTORE_FIRST_TIME", Boolean.FALSE);
    }

    /**
     * hasCheckedSupportedDevices stays false until this has run once; nothing here sets it back.
     */
    public static void markSupportedDevicesChecked() {
        putBooleanPreference("HAS_CHECKED_SUPPORTED_DEVICES", true);
    }

    public static boolean hasCheckedSupportedDevices() {
        return getBooleanPreference("HAS_CHECKED_SUPPORTED_DEVICES", false);
    }

    public static void setLiveHairTabRedDotShown(boolean isShown) {
        putBooleanPreference("IS_LIVE_HAIR_TAB_RED_DOT_SHOWN", isShown);
    }

    public static void setLiveRetouchTabRedDotShown(boolean isShown) {
        putBooleanPreference("IS_LIVE_RETOUCH_TAB_RED_DOT_SHOWN", isShown);
    }

    public static boolean isLiveRetouchTabRedDotShown() {
        return getBooleanPreference("IS_LIVE_RETOUCH_TAB_RED_DOT_SHOWN", false);
    }

    public static void setLiveTwoColorHairTabRedDotShown(boolean isShown) {
        putBooleanPreference("IS_LIVE_TWO_COLOR_HAIR_TAB_RED_DOT_SHOWN", isShown);
    }

    public static boolean isLiveTwoColorHairTabRedDotShown() {
        return getBooleanPreference("IS_LIVE_TWO_COLOR_HAIR_TAB_RED_DOT_SHOWN", false);
    }

    public static void setLiveNftTabRedDotShown(boolean isShown) {
        putBooleanPreference("IS_LIVE_NFT_TAB_RED_DOT_SHOWN", isShown);
    }

    public static boolean isLiveNftTabRedDotShown() {
        return getBooleanPreference("IS_LIVE_NFT_TAB_RED_DOT_SHOWN", false);
    }

    /**
     * Writes the key with no mode suffix, which differs from every per-mode key that
     * isLiveBrandIconClicked(mode) reads, since those add "_" and the mode.
     */
    public static void setLiveBrandIconClicked(boolean isClicked) {
        putBooleanPreference("IS_LIVE_BRAND_ICON_CLICKED", isClicked);
    }

    /**
     * The key ends with the mode's string form, so each BeautyMode keeps its own flag; a null mode
     * gives the suffix "null".
     */
    public static void setLiveBrandIconClickedForMode(BeautyMode mode, boolean isClicked) {
        putBooleanPreference("IS_LIVE_BRAND_ICON_CLICKED_" + mode, isClicked);
    }

    public static boolean isLiveBrandIconClicked(BeautyMode mode) {
        return getBooleanPreference("IS_LIVE_BRAND_ICON_CLICKED_" + mode, false);
    }

    /**
     * Stores the category's toString text; a null category throws before writing.
     */
    public static void setMakeupMirrorLiveCategory(LiveCategoryCtrl.LiveCategory category) {
        putStringPreference("MAKEUP_MIRROR_LIVE_CATEGORY", category.toString());
    }

    public static void setLiveRetouchValueJson(String jsonString) {
        putStringPreference("live_retouch_value_json", jsonString);
    }

    public static String getLiveRetouchValueJson() {
        return getStringPreference("live_retouch_value_json", "");
    }

    /**
     * markApplyLargePhotoFailed and clearApplyLargePhotoFailed toggle one flag, while the Once
     * flag below is only ever set to true by this class.
     */
    public static void markApplyLargePhotoFailed() {
        putBooleanPreference("ApplyLargePhotoFailed", true);
    }

    public static void clearApplyLargePhotoFailed() {
        putBooleanPreference("ApplyLargePhotoFailed", false);
    }

    public static boolean isApplyLargePhotoFailed() {
        return getBooleanPreference("ApplyLargePhotoFailed", false);
    }

    public static void markApplyLargePhotoFailedOnce() {
        putBooleanPreference("ApplyLargePhotoFailedOnce", true);
    }

    public static boolean isApplyLargePhotoFailedOnce() {
        return getBooleanPreference("ApplyLargePhotoFailedOnce", false);
    }

    /**
     * Same as getBooleanPreference, but a null key fails fast with a NullPointerException instead
     * of reaching the store.
     */
    public static boolean getBooleanSetting(String keyName, boolean defaultVal) {
        if (keyName == null) {
            throw new NullPointerException("onGetPrefBoolSetting(), Parameter can not be null.");
        }
        return getBooleanPreference(keyName, defaultVal);
    }

    /**
     * Same null-key guard as getBooleanSetting, for ints.
     */
    public static int getIntSetting(String keyName, int defaultVal) {
        if (keyName == null) {
            throw new NullPointerException("onGetPrefIntSetting(), Parameter can not be null.");
        }
        return getIntPreference(keyName, defaultVal);
    }

    /**
     * Rejects a null default as well, so null cannot be asked for as the fallback through this
     * path, unlike getStringPreference.
     */
    public static String getStringSetting(String keyName, String defaultVal) {
        if (keyName == null || defaultVal == null) {
            throw new NullPointerException("onGetPrefStringSetting(), Parameter can not be null.");
        }
        return getStringPreference(keyName, defaultVal);
    }

    public static void setSelectedWatermarkIndex(int value) {
        putIntPreference("SELECTED_WATERMARK_INDEX", value);
    }

    public static int getSelectedWatermarkIndex() {
        return getIntPreference("SELECTED_WATERMARK_INDEX", 1);
    }

    /**
     * The key suffix is FRONT or BACK from isFront; the setter can only store true, so a recorded
     * capability stays true.
     */
    public static boolean isCameraOneHwCapability(boolean isFront) {
        return getBooleanPreference("CAMERA_ONE_HW_CAPABILITY_" + (isFront ? "FRONT" : "BACK"), false);
    }

    public static void setCameraOneHwCapability(boolean isFront) {
        putBooleanPreference("CAMERA_ONE_HW_CAPABILITY_" + (isFront ? "FRONT" : "BACK"), true);
    }

    /**
     * Shorthand for getStringSetting with "" as the fallback; a null tag throws
     * NullPointerException.
     */
    public static String getStringPreferenceOrEmpty(String tag) {
        return getStringSetting(tag, "");
    }

    /**
     * Reads PHOTO_QUALITY with DEFAULT's text as fallback. When fromString throws on the stored
     * text, DEFAULT is written over it and returned.
     */
    public static PhotoQuality getPhotoQuality() {
        String photoQualityString = getStringSetting("PHOTO_QUALITY", PhotoQuality.DEFAULT.toString());

        try {
            return PhotoQuality.fromString(photoQualityString);
        } catch (Exception e) {
            savePhotoQuality(PhotoQuality.DEFAULT);
        }
        return PhotoQuality.DEFAULT;
    }

    /**
     * setPhotoQualityString's null check is on the string; a null photoQuality throws at toString
     * first.
     */
    public static void savePhotoQuality(PhotoQuality photoQuality) {
        setPhotoQualityString(photoQuality.toString());
    }

    /**
     * Reads the same PHOTO_QUALITY key as getPhotoQuality but falls back to HIGH instead of
     * DEFAULT and has no catch, so an exception from fromString reaches the caller.
     */
    public static veltavo.perfect.sweet.makeup.camera.virtual.makeover.setting.PhotoQuality getSettingPhotoQuality() {
        return veltavo.perfect.sweet.makeup.camera.virtual.makeover.setting.PhotoQuality.fromString(getStringPreference("PHOTO_QUALITY",
                veltavo.perfect.sweet.makeup.camera.virtual.makeover.setting.PhotoQuality.HIGH.toString()));
    }

    public static void setSettingPhotoQuality(veltavo.perfect.sweet.makeup.camera.virtual.makeover.setting.PhotoQuality quality) {
        putStringPreference("PHOTO_QUALITY", quality.toString());
    }

    public static boolean shouldShowPlusButtonHint() {
        return getBooleanPreference("SHOW_PLUS_BUTTON_HINT", true);
    }

    /**
     * Stores false under the key shouldShowPlusButtonHint reads, which otherwise defaults to true.
     */
    public static void hideShowPlusButtonHint() {
        putBooleanPreference("SHOW_PLUS_BUTTON_HINT", false);
    }

    public static void setUserEverClickedRemindMe(boolean userEverClickedRemindMe) {
        putBooleanPreference("HAS_USER_EVER_CLICKED_REMIND_ME", userEverClickedRemindMe);
    }

    public static boolean hasUserEverClickedRemindMe() {
        return getBooleanPreference("HAS_USER_EVER_CLICKED_REMIND_ME", false);
    }

    public static void setContestLanguage(String language) {
        putStringPreference("CONTEST_LANGUAGE", language);
    }

    public static String getContestLanguage() {
        return getStringPreference("CONTEST_LANGUAGE", "");
    }

    public static void setHasClickedLipstickCategory(boolean hasClickLipstickCategory) {
        putBooleanPreference("HAS_CLICKED_LISPTICK_CATEGORY", hasClickLipstickCategory);
    }

    public static void markCameraMoreOptionButtonClicked() {
        putBooleanPreference("CAMERA_MORE_OPTION_BUTTON_CLICKED", true);
    }

    public static boolean isVideoButtonClicked() {
        return getBooleanPreference("VIDEO_BUTTON_CLICKED", false);
    }

    public static void setVideoButtonClicked() {
        putBooleanPreference("VIDEO_BUTTON_CLICKED", true);
    }

    public static void markTemplateDeepLinkAnimation() {
        putBooleanPreference("TEMPLATE_DEEP_LINK_ANIMATION", true);
    }

    public static void setThePocLastClickedTime(long value) {
        putLongPreference("THE_LAST_TIME_POC_BEEN_CLICKED", value);
    }

    public static long getThePocLastClickedTime() {
        return getLongPreference("THE_LAST_TIME_POC_BEEN_CLICKED", 0L);
    }

    public static void setGpsPermissionAlreadyAsked() {
        putBooleanPreference("GPS_PERMISSION_ALREADY_ASKED", true);
    }

    /**
     * Inverted reading: true until setGpsPermissionAlreadyAsked has stored true.
     */
    public static boolean isGpsPermissionNotAsked() {
        return !getBooleanPreference("GPS_PERMISSION_ALREADY_ASKED", false);
    }

    public static void setPremiumCollectionBeenClicked(boolean isPremiumCollectionBeenClicked) {
        putBooleanPreference("IS_PREMIUM_COLLECTION_BEEN_CLICKED", isPremiumCollectionBeenClicked);
    }

    public static boolean isPremiumCollectionBeenClicked() {
        return getBooleanPreference("IS_PREMIUM_COLLECTION_BEEN_CLICKED", false);
    }

    public static void setPremiumCollectionsSynced(boolean synced) {
        putBooleanPreference("IS_PREMIUM_COLLECTIONS_SYNCED", synced);
    }

    public static void markMoreLooksClicked() {
        putBooleanPreference("IS_MORE_LOOKS_CLICKED", true);
    }

    public static void setCameraEyeEnlargerValue(int cameraEyeEnlargerValue) {
        putIntPreference("CAMERA_EYE_ENLARGER_VALUE", cameraEyeEnlargerValue);
    }

    public static int getCameraEyeEnlargerValue() {
        return getIntPreference("CAMERA_EYE_ENLARGER_VALUE", -1000);
    }

    public static void setCameraFaceReshaperValue(int cameraFaceReshaperValue) {
        putIntPreference("CAMERA_FACE_RESHAPER_VALUE", cameraFaceReshaperValue);
    }

    public static int getCameraFaceReshaperValue() {
        return getIntPreference("CAMERA_FACE_RESHAPER_VALUE", -1000);
    }

    public static void setCameraSkinSmoothValue(int cameraSkinSmoothValue) {
        putIntPreference("CAMERA_SKIN_SMOOTH_VALUE", cameraSkinSmoothValue);
    }

    public static int getCameraSkinSmoothValue() {
        return getIntPreference("CAMERA_SKIN_SMOOTH_VALUE", 70);
    }

    public static void setCameraTimerValue(int setCameraTimerValue) {
        putIntPreference("CAMERA_TIMER_VALUE", setCameraTimerValue);
    }

    public static int getCameraTimerValue() {
        return getIntPreference("CAMERA_TIMER_VALUE", 0);
    }

    public static void setCameraFlashMode(String cameraFlashMode) {
        putStringPreference("CAMERA_FLASH_MODE", cameraFlashMode);
    }

    /**
     * The flash mode is free text; unset reads as "off".
     */
    public static String getCameraFlashMode() {
        return getStringPreference("CAMERA_FLASH_MODE", "off");
    }

    public static void setCameraFacingBack(boolean isFacingBack) {
        putBooleanPreference("CAMERA_SETTING_CAMERA_FACING_BACK", isFacingBack);
    }

    public static boolean isCameraFacingBack() {
        return getBooleanPreference("CAMERA_SETTING_CAMERA_FACING_BACK", false);
    }

    public static void setCameraSettingFilter(boolean isBeautySetting) {
        putBooleanPreference("CAMERA_SETTING_FILTER", isBeautySetting);
    }

    public static boolean isCameraSettingFilter() {
        return getBooleanPreference("CAMERA_SETTING_FILTER", true);
    }

    public static boolean isCameraSettingFaceMetering() {
        return getBooleanPreference("CAMERA_SETTING_FACE_METERING", true);
    }

    public static boolean isCameraSettingSound() {
        return getBooleanPreference("CAMERA_SETTING_SOUND", false);
    }

    public static void setBackgroundDialogShown(boolean isBackgroundDialogShown) {
        putBooleanPreference("IS_BACKGROUND_DIALOG_SHOWN", isBackgroundDialogShown);
    }

    public static boolean isBackgroundDialogShown() {
        return getBooleanPreference("IS_BACKGROUND_DIALOG_SHOWN", false);
    }

    public static void disableBackgroundTip() {
        putBooleanPreference("BACKGROUND_TIP_STATUS", false);
    }

    /**
     * Writes the current time only when the key is absent, so later launches keep the first value;
     * getAppFirstLaunchTime returns 0 before this first runs.
     */
    public static void recordAppFirstLaunchTime() {
        if (!hasPreference("APP_FIRST_LAUNCH_TIME")) {
            long now = System.currentTimeMillis();
            putLongPreference("APP_FIRST_LAUNCH_TIME", now);
        }
    }

    public static long getAppFirstLaunchTime() {
        return getLongPreference("APP_FIRST_LAUNCH_TIME", 0L);
    }

    /**
     * The typed readers here are the path every getter above takes to the store; each hands the
     * caller's default to the wrapper.
     */
    public static boolean getBooleanPreference(@NonNull String keyName, boolean defaultVal) {
        return preferences.getBoolean(keyName, defaultVal);
    }

    public static int getIntPreference(@NonNull String keyName, int defaultVal) {
        return preferences.getInt(keyName, defaultVal);
    }

    public static long getLongPreference(@NonNull String keyName, long defaultVal) {
        return preferences.getLong(keyName, defaultVal);
    }

    public static float getFloatPreference(@NonNull String keyName, float defaultVal) {
        return preferences.getFloat(keyName, defaultVal);
    }

    /**
     * Unlike getStringSetting, a null default is allowed here.
     */
    public static String getStringPreference(@NonNull String keyName, @Nullable String defaultVal) {
        return preferences.getString(keyName, defaultVal);
    }

    public static Set<String> getStringSetPreference(@NonNull String keyName, @Nullable Set<String> defaultVal) {
        return preferences.getStringSet(keyName, defaultVal);
    }

    /**
     * Callers' other names for getBooleanPreference / putBooleanPreference.
     */
    public static boolean getBoolean(@NonNull String keyName, boolean defaultVal) {
        return getBooleanPreference(keyName, defaultVal);
    }

    public static void setBoolean(@NonNull String keyName, boolean value) {
        putBooleanPreference(keyName, value);
    }

    public static void putBoolean(@NonNull String keyName, boolean value) {
        putBooleanPreference(keyName, value);
    }

    public static void putBooleanPreference(@NonNull String keyName, boolean value) {
        preferences.setBoolean(keyName, value);
    }

    public static void putIntPreference(@NonNull String keyName, int value) {
        preferences.setInt(keyName, value);
    }

    public static void putLongPreference(@NonNull String keyName, long value) {
        preferences.setLong(keyName, value);
    }

    public static void putFloatPreference(@NonNull String keyName, float value) {
        preferences.setFloat(keyName, value);
    }

    /** Returns once every write made so far is on disk (an empty commit waits for earlier applies). */
    public static void commit() {
        // Reaches past the wrapper into its inner preferences object and commits an edit that
        // holds no changes.
        preferences.preferences.edit().commit();
    }

    public static void putStringPreference(@NonNull String keyName, @Nullable String value) {
        preferences.setString(keyName, value);
    }

    public static void putStringSetPreference(@NonNull String keyName, @Nullable Set<String> value) {
        preferences.setStringSet(keyName, value);
    }

    /**
     * Same write as putIntPreference, without the annotation; the Keys-based counters use this and
     * setLongPreference.
     */
    public static void setIntPreference(String keyName, int value) {
        preferences.setInt(keyName, value);
    }

    public static void setLongPreference(String keyName, long value) {
        preferences.setLong(keyName, value);
    }

    /**
     * Two removal paths: this one calls removeKey, while removePreferenceKey passes a one-element
     * set to removeAll.
     */
    public static void removePreference(String keyName) {
        preferences.removeKey(keyName);
    }

    public static void removePreferenceKey(String keyName) {
        preferences.removeAll(Collections.singleton(keyName));
    }

    /**
     * Does nothing, with no exception and no write, when either argument is null; otherwise the
     * unboxed value is stored.
     */
    public static void setBooleanPreferenceIfNotNull(String keyName, Boolean value) {
        if (keyName == null || value == null) {
            return;
        }
        putBooleanPreference(keyName, value.booleanValue());
    }

    /**
     * Only the key is checked, since an int cannot be null.
     */
    public static void setIntSettingPreferenceIfNotNull(String keyName, int value) {
        if (keyName == null) {
            return;
        }
        putIntPreference(keyName, value);
    }

    /**
     * A null value means no write, so any earlier value stays rather than being cleared.
     */
    public static void setStringPreferenceIfNotNull(String keyName, String value) {
        if (keyName == null || value == null) {
            return;
        }
        putStringPreference(keyName, value);
    }

    public static void setPhotoQualityString(String photoQualityStr) {
        setStringPreferenceIfNotNull("PHOTO_QUALITY", photoQualityStr);
    }

    public static void setFavoriteAnimatedEffectList(String favoriteAnimatedEffectList) {
        setStringPreferenceIfNotNull("FAVORITE_ANIMATED_EFFECT_LIST", favoriteAnimatedEffectList);
    }

    /**
     * Read, add one, write back under the key from Keys; the first call stores 1, since unset
     * reads as 0.
     */
    public static void increaseShowUpgradePromotionCount() {
        setLongPreference(Keys.getShowUpgradePromotionDialogCountKey(), getShowUpgradePromotionCount() + 1);
    }

    public static long getShowUpgradePromotionCount() {
        return getLongPreference(Keys.getShowUpgradePromotionDialogCountKey(), 0L);
    }

    /**
     * Same read-add-write as the upgrade promotion count, under the launcher key; the first call
     * stores 1.
     */
    public static void increaseLauncherEnterCount() {
        setIntPreference(Keys.getLaunchEnterCountKey(), getLauncherEnterCount() + 1);
    }

    public static int getLauncherEnterCount() {
        return getIntPreference(Keys.getLaunchEnterCountKey(), 0);
    }

    public static String getLatestBackgroundCustomImagePath() {
        return getStringPreference("LATEST_BACKGROUND_CUSTOM_IMAGE_PATH", "");
    }

    public static void setLatestBackgroundCustomImagePath(String path) {
        putStringPreference("LATEST_BACKGROUND_CUSTOM_IMAGE_PATH", path);
    }

    public static long getCustomBackgroundTimestamp() {
        return getLongPreference("CUSTOM_BACKGROUND_TIMESTAMP", 0L);
    }

    /**
     * Stamped with the current time on each call; getCustomBackgroundTimestamp returns 0 until the
     * first call.
     */
    public static void updateCustomBackgroundTimestamp() {
        putLongPreference("CUSTOM_BACKGROUND_TIMESTAMP", System.currentTimeMillis());
    }

    /**
     * setLayerBlenderButtonNew writes 1, which makes this return false; any other stored number
     * keeps it true.
     */
    public static boolean isLayerBlenderButtonNew() {
        return getIntSetting("LAYER_BLENDER_BUTTON_NEW_STATUS", 0) != 1;
    }

    public static void setLayerBlenderButtonNew() {
        setIntSettingPreferenceIfNotNull("LAYER_BLENDER_BUTTON_NEW_STATUS", 1);
    }

    /**
     * Per-user key built from the id and a fixed suffix, defaulting to false when that user has no
     * entry.
     */
    public static void setHasNewCallingHistory(long targetUserId, boolean hasNew) {
        putBooleanPreference(targetUserId + "_HAS_NEW_CALLING_HISTORY", hasNew);
    }

    public static boolean hasNewCallingHistory(long targetUserId) {
        return getBooleanPreference(targetUserId + "_HAS_NEW_CALLING_HISTORY", false);
    }

    public static void setRecentGuestCallTime(long time) {
        putLongPreference("RECENT_GUEST_CALL_TIME", time);
    }

    public static long getRecentGuestCallTime() {
        return getLongPreference("RECENT_GUEST_CALL_TIME", 0L);
    }

    /**
     * Same comma join as setIbonCollages: the last comma is cut, and an empty iterable stores "",
     * which reads back as an empty list.
     */
    public static void setLastBcCardsFeatureActions(Iterable<String> featureActions) {
        StringBuilder value = new StringBuilder();
        for (String s : featureActions) {
            value.append(s).append(",");
        }
        if (value.length() > 0) {
            value.setLength(value.length() - 1);
        }
        putStringPreference("LAST_BC_CARDS_FEATURE_ACTION", value.toString());
    }

    public static List<String> getLastBcCardsFeatureActions() {
        String value = getStringPreference("LAST_BC_CARDS_FEATURE_ACTION", "");
        if (value.isEmpty()) {
            return Collections.emptyList();
        }
        // Fixed-size list from Arrays.asList, with trailing empty pieces dropped by split.
        return Arrays.asList(value.split(","));
    }

    public static void setLastBcCardsLookGuid(String bcCardsLookGuid) {
        putStringPreference("LAST_BC_CARDS_LOOK_GUID", bcCardsLookGuid);
    }

    public static String getLastBcCardsLookGuid() {
        return getStringPreference("LAST_BC_CARDS_LOOK_GUID", "");
    }

    public static void setLastBcCardsTargetAction(String bcCardsTargetAction) {
        putStringPreference("LAST_BC_CARDS_TARGET_ACTION", bcCardsTargetAction);
    }

    public static String getLastBcCardsTargetAction() {
        return getStringPreference("LAST_BC_CARDS_TARGET_ACTION", "");
    }

    public static void setAnimationEraseBrushSizePreviousIndex(int brushSizePreviousIndex) {
        putIntPreference("ANIMATION_ERASE_BRUSH_SIZE_PREVIOUS_INDEX", brushSizePreviousIndex);
    }

    public static int getAnimationEraseBrushSizePreviousIndex() {
        return getIntPreference("ANIMATION_ERASE_BRUSH_SIZE_PREVIOUS_INDEX", -1);
    }

    public static boolean hasClickedDownloadUserLook() {
        return getBooleanPreference("HAS_CLICKED_DOWNLOAD_USER_LOOK", false);
    }

    public static void markClickedDownloadUserLook() {
        putBooleanPreference("HAS_CLICKED_DOWNLOAD_USER_LOOK", true);
    }

    public static boolean isAutoSavePhoto() {
        return getBooleanPreference("AUTO_SAVE_PHOTO", false);
    }

    public static void setAutoSavePhoto(boolean autoSavePhoto) {
        putBooleanPreference("AUTO_SAVE_PHOTO", autoSavePhoto);
    }

    /**
     * Same exactly-1 rule as isAiRemovalModelUpgraded; the model and the so upgrade are tracked
     * under separate keys.
     */
    public static boolean isClairModelUpgraded() {
        return getIntSetting("CLAIR_MODEL_UPGRADE_VERSION", 0) == 1;
    }

    public static void setClairModelUpgraded() {
        setIntSettingPreferenceIfNotNull("CLAIR_MODEL_UPGRADE_VERSION", 1);
    }

    public static boolean isClairSoUpgraded() {
        return getIntSetting("CLAIR_SO_UPGRADE_VERSION", 0) == 1;
    }

    public static void setClairSoUpgraded() {
        setIntSettingPreferenceIfNotNull("CLAIR_SO_UPGRADE_VERSION", 1);
    }

    public static String getLastPushNotificationTime() {
        return getStringPreference("LAST_PUSH_NOTIFICATION_TIME", "");
    }

    public static void setLastPushNotificationTime(String lastPushNotificationTime) {
        putStringPreference("LAST_PUSH_NOTIFICATION_TIME", lastPushNotificationTime);
    }

    /**
     * Whether the acne camera's sound warning was shown once.
     */
    public static boolean isSoundWarningShown() {
        // Goes through the getBoolean alias, which is the same store read as getBooleanPreference.
        return getBoolean("ACNE_SOUND_WARNING_SHOWN", false);
    }

    public static void setSoundWarningShown(boolean shown) {
        setBoolean("ACNE_SOUND_WARNING_SHOWN", shown);
    }

    /**
     * hasShownAcneTutorial and setAcneTutorialShown forward to the dialog methods below, so both
     * name pairs share one key.
     */
    public static boolean hasShownAcneTutorial() {
        return isAcneTutorialDialogShown();
    }

    public static void setAcneTutorialShown(boolean shown) {
        setAcneTutorialDialogShown(shown);
    }

    public static void setAcneTutorialDialogShown(boolean shown) {
        putBooleanPreference("ACNE_TUTORIAL_DIALOG", shown);
    }

    public static boolean isAcneTutorialDialogShown() {
        return getBooleanPreference("ACNE_TUTORIAL_DIALOG", false);
    }

    public static void setAcneSoundDialogShown(boolean shown) {
        putBooleanPreference("ACNE_SOUND_DIALOG", shown);
    }

    public static boolean isAcneSoundDialogShown() {
        return getBooleanPreference("ACNE_SOUND_DIALOG", false);
    }

    /**
     * Unset reads as "", which is passed to fromValue; what that maps to is decided by
     * ABTestSkinCareIntro.
     */
    public static ABTestController.ABTestSkinCareIntro getAbTestSkinCareIntro() {
        return ABTestController.ABTestSkinCareIntro.fromValue(getStringPreference("ABTEST_SKINCARE_INRO_BEHAVIOR", ""));
    }

    public static void setAbTestSkinCareIntro(ABTestController.ABTestSkinCareIntro intro) {
        // Stores getValue(), the same kind of text the getter hands to fromValue.
        putStringPreference("ABTEST_SKINCARE_INRO_BEHAVIOR", intro.getValue());
    }

    public static boolean isAbTestSkinCareIntroEventSent() {
        return getBooleanPreference("ABTEST_SKINCARE_INTRO__EVENT_SENT", false);
    }

    public static void setAbTestSkinCareIntroEventSent(boolean isSent) {
        putBooleanPreference("ABTEST_SKINCARE_INTRO__EVENT_SENT", isSent);
    }

    public static String getEditFpsBuildAndSdkVersion() {
        return getStringPreference("EDIT_FPS_BUILD_AND_SDK_VERSION", "");
    }

    public static void setEditFpsBuildAndSdkVersion(String version) {
        putStringPreference("EDIT_FPS_BUILD_AND_SDK_VERSION", version);
    }

    public static String getCustomerIdLocalImage() {
        return getStringPreference("CUSTOMER_ID_LOCAL_IMAGE", "");
    }

    public static void setCustomerIdLocalImage(String path) {
        putStringPreference("CUSTOMER_ID_LOCAL_IMAGE", path);
    }

    public static String getSeriesCustomerIdUrl() {
        return getStringPreference("SERIES_CUSTOMER_ID_URL", "");
    }

    public static void setSeriesCustomerIdUrl(String url) {
        putStringPreference("SERIES_CUSTOMER_ID_URL", url);
    }

    public static String getSeriesCustomerIdLocalImage() {
        return getStringPreference("SERIES_CUSTOMER_ID_LOCAL_IMAGE", "");
    }

    public static void setSeriesCustomerIdLocalImage(String path) {
        putStringPreference("SERIES_CUSTOMER_ID_LOCAL_IMAGE", path);
    }

    public static String getIapCacheResponse() {
        return getStringPreference("IAP_CACHE_RESPONSE", "");
    }

    public static void setIapCacheResponse(String response) {
        putStringPreference("IAP_CACHE_RESPONSE", response);
    }

    public static long getMessageNId(long defaultVal) {
        return getLongPreference("MessageNId", defaultVal);
    }

    public static void setMessageNId(long id) {
        putLongPreference("MessageNId", id);
    }

    public static long getNoticeLastModified(long defaultVal) {
        return getLongPreference("NoticeLastModified", defaultVal);
    }

    public static void setNoticeLastModified(long lastModified) {
        putLongPreference("NoticeLastModified", lastModified);
    }

    public static void setNoticeTotalCount(long totalCount) {
        putLongPreference("NoticeTotalCount", totalCount);
    }

    /**
     * Defaults to true, so event notifications count as enabled until false is stored.
     */
    public static boolean isEventsNotificationEnabled() {
        return getBooleanPreference("EVENTS_NOTIFICATION_STATUS", true);
    }

    public static void setEventsNotificationStatus(boolean enabled) {
        putBooleanPreference("EVENTS_NOTIFICATION_STATUS", enabled);
    }

    public static void setEverEnterHairCam(boolean isEverEntered) {
        putBooleanPreference("IS_EVER_ENTER_HAIR_CAM", isEverEntered);
    }

    /**
     * An enum with no constants, used only to hold two static keys and their getters.
     */
    public enum Keys {
        ;

        /**
         * Both keys are built once, when Keys is first loaded, from Globals.getKeyPrefix() plus a
         * fixed suffix; a later change of the prefix does not change them.
         */
        public static final String SHOW_UPGRADE_PROMOTION_DLG_COUNT = Globals.getKeyPrefix() + "_SHOW_UPGRADE_PROMOTION_DLG_COUNT";
        public static final String LAUNCH_AND_ENTER_LAUNCHER_COUNT = Globals.getKeyPrefix() + "_LAUNCH_AND_ENTER_LAUNCHER_COUNT";

        public static String getShowUpgradePromotionDialogCountKey() {
            return SHOW_UPGRADE_PROMOTION_DLG_COUNT;
        }

        public static String getLaunchEnterCountKey() {
            return LAUNCH_AND_ENTER_LAUNCHER_COUNT;
        }
    }
}
