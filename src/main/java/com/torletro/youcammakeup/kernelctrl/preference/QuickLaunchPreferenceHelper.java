/*
 * Keeps app-wide settings in one named key-value store, PREFS, and exposes them as static typed
 * getters and setters. Each accessor uses a fixed key and a default that is returned while that
 * key is absent. Lists are stored as JSON array text and read back through parseJsonStringList.
 * Version histories are stored as ';'-joined strings, which checkAndRecordVersionUpgrade and
 * recordOsVersion extend one entry at a time. migratePreferences copies an older store into this
 * one once, guarded by a flag. The nested GpuBenchmarkPrefs and ConsultationPrefs classes use the
 * same store through the outer helpers, and ConsultationPrefs.clearConsultationKeys removes the
 * keys listed in Keys.
 */
package com.torletro.youcammakeup.kernelctrl.preference;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.consultation.ConsultationModeUnit;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.CloudSettingUtils;

import com.torletro.youcammakeup.kernelctrl.TestConfigHelper;
import com.google.common.base.Predicates;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;
import com.pf.common.android.DeviceUtils;
import com.pf.common.utility.Log;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;

import app.about.ProductInfo;

import googleapi.GoogleApiUtils;


import app.util.CollectionUtils;
import app.util.PreferencesUtils;
import app.util.PreferencesWrapper;

import app.version.VersionTracker;

import w.ToastPadding;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * All members are static and share PREFS, so a write through any accessor is seen by every other
 * accessor that uses the same key string.
 */
public final class QuickLaunchPreferenceHelper {

    /**
     * An immutable set of exact key strings; several of them equal the private key constants
     * declared further down, such as CAMERA_MAX_SIZE, INIT_PARAMETERS and
     * KEY_BUILT_IN_CONTENT_VERSION.
     */
    public static final Set<String> PRESERVED_KEYS = ImmutableSet.of(
            "InstallationId",
            "VERSION_UPGRADE_HISTORY",
            "SYSTEM_MEMORY_CACHE",
            "SRNumberOri",
            "SRNumberCurrent",
            "KEY_CURRENT_SRNUMBER_APP_VERSION",
            "CameraInfoCollectedV2",
            "SKU_LOOK_INPUT_BRAND_ID",
            "CONSULTATION_EXPIRED_DATE",
            "CONSULTATION_CUSTOMER_LOCAL_IMAGE_MAPPING",
            "CONSULTATION_BRAND_SETTING_JSON_CACHE",
            "CONSULTATION_IS_FROM_DEEP_LINK",
            "CONSULTATION_IS_PREVIEW_MODE",
            "CONSULTATION_IS_ACTIVATE",
            "IS_BRAND_SKU_PREVIEW_MODE",
            "INIT_RESPONSE_COUNTRY_CODE",
            "INIT_RESPONSE_AD_HOURS",
            "INIT_PARAMETERS",
            "ABOUT_LATEST_VERSION",
            "SETTING_LOCALE_CODE",
            "KEY_BUILT_IN_CONTENT_VERSION",
            "CAMERA_MAX_SIZE",
            "KEY_APP_VERSION_SPLASH_INIT_DONE",
            "HAD_RUN_GPU_BENCHMARK_5_54",
            "GPU_BENCHMARK_FPS",
            "GPU_BENCHMARK_VIDEO_FPS",
            "GPU_BENCHMARK_CPU_FPS",
            "GPU_BENCHMARK_GPU_FPS",
            "GPU_BENCHMARK_ESTIMATE_FPS_FRONT",
            "GPU_BENCHMARK_ESTIMATE_FPS_BACK",
            "HAD_SHOWN_OPENING_TUTORIAL_V6.1.5",
            "registration_id",
            "HAS_RUN_4_6_UPDATE",
            "HAS_RUN_4_8_UPDATE",
            "HAS_RUN_4_11_UPDATE",
            "HAS_RUN_4_14_UPDATE",
            "HAS_RUN_5_1_UPDATE",
            "ADVERTISING_ID"
    );

    /**
     * The one store behind every accessor in this class and in its nested classes.
     */
    public static final PreferencesWrapper PREFS = new PreferencesWrapper("YOUCAMMAKEUP_ANDROID_QUICK_LAUNCH_SETTING");

    @NonNull
    public static String getInstallationId(Context context) {
        // A presence check, not an empty default, decides whether to create an id, so any value
        // already stored, even "", is returned unchanged.
        if (PREFS.contains("InstallationId")) {
            return getString("InstallationId", "");
        }
        // Reached only while no id is stored; the random UUID is saved before it is returned, so
        // later calls get the same value.
        final String uuid = UUID.randomUUID().toString();
        putString("InstallationId", uuid);
        return uuid;
    }

    /**
     * Copies the old preferences into this store once.
     */
    public static void migratePreferences() {
        // The flag is written only after copyKeys returns, so if the copy throws, the next call
        // tries again; once the flag is set, later calls do nothing.
        if (!PREFS.getBoolean("PREFERENCES_COPIED_SINCE_5_12", false)) {
            // Every key but EXCLUDED_COPY_KEYS, which holds only the GPS camera setting, is copied.
            PreferencesUtils.copyKeys(
                    PreferenceHelper.getPreferences(),
                    PREFS,
                    Predicates.not(Predicates.in(EXCLUDED_COPY_KEYS)));
            PREFS.setBoolean("PREFERENCES_COPIED_SINCE_5_12", true);
        }
    }

    @NonNull
    public static List<String> getLiveCameraLookGuidList() {
        // Reads the JSON text written by setLiveCameraLookGuidList; a missing key gives null text,
        // which parseJsonStringList turns into an empty list.
        return parseJsonStringList(PREFS.getString("LIVE_CAMERA_LOOK_GUID_LIST", null));
    }

    @NonNull
    public static List<String> getLiveCameraLookSkuList() {
        // Same decoding as the GUID list, for the SKU key that setLiveCameraLookSkuList writes.
        return parseJsonStringList(PREFS.getString("LIVE_CAMERA_LOOK_SKU_LIST", null));
    }


    /**
     * Save Live Camera Looks/SKU list for LiveCamera feature.
     */
    public static void setLiveCameraLookSkuList(List<String> list) {
        // The list must be non-null because the for-each loop dereferences it; each element is put
        // as is, so ["a","b"] is stored as the JSON text ["a","b"].
        JSONArray arr = new JSONArray();
        for (String s : list) {
            arr.put(s);
        }
        PREFS.setString("LIVE_CAMERA_LOOK_SKU_LIST", arr.toString());
    }

    /**
     * Save Live Camera Looks/SKU list for LiveCamera feature.
     */
    public static void setLiveCameraLookGuidList(List<String> list) {
        // Same encoding as setLiveCameraLookSkuList, under the GUID key that
        // getLiveCameraLookGuidList reads.
        JSONArray arr = new JSONArray();
        for (String s : list) {
            arr.put(s);
        }
        PREFS.setString("LIVE_CAMERA_LOOK_GUID_LIST", arr.toString());
    }

    /**
     * Always returns a new mutable list: empty for null text, and empty for text that is not a
     * JSON array, in which case the constructor throws before any element is added and the stack
     * trace is printed. Elements go through optString, so non-string values come back as text; for
     * example, [1,"a"] gives "1" and "a".
     */
    @NonNull
    public static List<String> parseJsonStringList(String jsonString) {
        final List<String> list = new ArrayList<>();
        if (jsonString != null) {
            try {
                final JSONArray jsonArr = new JSONArray(jsonString);
                for (int i = 0; i < jsonArr.length(); ++i) {
                    final String item = jsonArr.optString(i);
                    list.add(item);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return list;
    }

    /**
     * create this key on first run.
     * Use it to check if the app is first run.
     */
    public static boolean checkAndRecordVersionUpgrade(String currentVersion) {
        // A null version is neither recorded nor reported as an upgrade.
        if (currentVersion == null) {
            return false;
        }
        // The history lists each version change in order, oldest first, joined by ';'.
        String versionUpgradeHistory = getString("VERSION_UPGRADE_HISTORY", "");
        // An empty history means nothing was recorded before, so the first-run flag is set and the
        // current version becomes the whole history.
        if (versionUpgradeHistory.isEmpty()) {
            // this is first run
            VersionTracker.setFirstRun(true);
            putString("VERSION_UPGRADE_HISTORY", currentVersion);
            logDeviceInfo();
            return true;
        }
        // lastIndexOf gives -1 when the history holds a single entry, so the start drops to 0;
        // otherwise the start moves one past the ';'. For "5.1;5.2" it gives 3, the start becomes
        // 4, and the last entry is "5.2".
        int prevIndex = versionUpgradeHistory.lastIndexOf(";");
        if (prevIndex <= 0) {
            prevIndex = 0;
        } else {
            prevIndex++;
        }
        String prevVersion = versionUpgradeHistory.substring(prevIndex, versionUpgradeHistory.length());
        // Only the last entry is compared, ignoring case, so any difference counts as a change,
        // including a return to an older version: "5.1;5.2" with current "5.1" becomes
        // "5.1;5.2;5.1".
        if (!prevVersion.equalsIgnoreCase(currentVersion)) {
            //it is upgrade
            putString("VERSION_UPGRADE_HISTORY", versionUpgradeHistory + ";" + currentVersion);
            logDeviceInfo();
            // Only the change branch resets the cloud setting request time; the first-run branch
            // skips it.
            CloudSettingUtils.INSTANCE.resetRequestTime();
            return true;
        }
        return false;
    }

    public static void recordOsVersion() {
        // Each entry joins version name, version code, SDK level and build id with ':', so an OS
        // update alone, with the same app version, still adds a new entry.
        String currentVersion = ProductInfo.getVersionName() + ":" + ProductInfo.getVersionCode() + ":" + Build.VERSION.SDK_INT + ":" + Build.ID;
        String prevVersions = getString("OS_VERSION_UPGRADE_HISTORY", "");
        if (prevVersions.isEmpty()) {
            putString("OS_VERSION_UPGRADE_HISTORY", currentVersion);
        } else {
            // Same last-entry logic as checkAndRecordVersionUpgrade, but this method sets no
            // flags, logs nothing and returns nothing.
            int prevIndex = prevVersions.lastIndexOf(";");
            if (prevIndex <= 0) {
                prevIndex = 0;
            } else {
                prevIndex++;
            }
            String prevVersion = prevVersions.substring(prevIndex, prevVersions.length());
            if (!prevVersion.equalsIgnoreCase(currentVersion)) {
                //it is upgrade
                putString("OS_VERSION_UPGRADE_HISTORY", prevVersions + ";" + currentVersion);
            }
        }
    }

    public static void removeKey(String key) {
        PREFS.removeKey(key);
    }

    public static void setVideoConsultationProducts(String consultationKey, @Nullable Collection<String> skus) {
        // Only the four video consultation keys pass; any other key, null included, throws
        // IllegalArgumentException before anything is written.
        if ((!"PREFERENCE_KEY_VIDEO_CONSULTATION_SKUS".equals(consultationKey))
        && (!"PREFERENCE_KEY_VIDEO_CONSULTATION_LOOKS".equals(consultationKey))
        && (!"PREFERENCE_KEY_VIDEO_CONSULTATION_SKINCARE".equals(consultationKey))
        && (!"PREFERENCE_KEY_VIDEO_CONSULTATION_TOOL".equals(consultationKey)))
         {
             throw new IllegalArgumentException("wrong key to put video consultation products");
        }

        // An empty collection removes the key instead of storing "[]", so readers see the same
        // state as a key that was never set.
        if (!CollectionUtils.isEmpty(skus)) {
            JSONArray arr = new JSONArray();
            for (String s : skus) {
                arr.put(s);
            }
            PREFS.setString(consultationKey, arr.toString());
        } else {
            removeKey(consultationKey);
        }
    }

    @Nullable
    public static List<String> getVideoConsultationList(String consultationKey) {
        // Returns null for every key except the SKU and looks keys, the skincare and tool keys
        // included; for those two keys it returns an empty list when nothing is stored.
        if (!"PREFERENCE_KEY_VIDEO_CONSULTATION_SKUS".equals(consultationKey)
        && (!"PREFERENCE_KEY_VIDEO_CONSULTATION_LOOKS".equals(consultationKey))) {
            return null;
        }
        return parseJsonStringList(PREFS.getString(consultationKey, null));
    }

    public static void clearVideoConsultationProducts() {
        // Removes only the SKU and looks keys; the skincare and tool keys accepted by
        // setVideoConsultationProducts stay as they are.
        removeKey("PREFERENCE_KEY_VIDEO_CONSULTATION_SKUS");
        removeKey("PREFERENCE_KEY_VIDEO_CONSULTATION_LOOKS");
    }

    public static void logDeviceInfo() {
        // Called by checkAndRecordVersionUpgrade on the first run and on each version change; the
        // logged text depends on whether Play services are available.
        Log.info("DeviceInfo", DeviceUtils.getDeviceInfo(GoogleApiUtils.isPlayServicesAvailable()));
    }

    // region [ONE-ON-ONE REMIND SETTING]

    /**
     * @param enable If user enables One-on-One remind
     */
    @SuppressWarnings("unused")
    @Deprecated
    public static void setEnableOneOnOneRemind(boolean enable) {
        PREFS.setBoolean("IS_ENABLE_ONE_ON_ONE_REMIND", enable);
    }

    /**
     * @return If user enables One-on-One remind
     */
    @SuppressWarnings("unused")
    @Deprecated
    public static boolean isEnableOneOnOneRemind() {
        return PREFS.getBoolean("IS_ENABLE_ONE_ON_ONE_REMIND", false);
    }

    /**
     * @param oneOnOneRemindBrands The brands which 1:1 should remind
     */
    public static void setOneOnOneRemindBrands(Set<String> oneOnOneRemindBrands) {
        PREFS.setStringSet("ONE_ON_ONE_REMIND_BRANDS", oneOnOneRemindBrands);
    }

    /**
     * @return The brands which 1:1 should remind
     */
    public static Set<String> getOneOnOneRemindBrands() {
        // While nothing is stored the default is Collections.emptySet(), which cannot be modified,
        // so callers must not add to that result.
        return PREFS.getStringSet("ONE_ON_ONE_REMIND_BRANDS", Collections.emptySet());
    }

    // endregion

    // region [UMA FILE]

    private static final String UMA_FILE_DELETED = "IS_UMA_FILE_DELETED";

    /**
     * @param isDeleted UMA file deleted or not
     */
    public static void setUmaFileDeleted(boolean isDeleted) {
        PREFS.setBoolean(UMA_FILE_DELETED, isDeleted);
    }

    /**
     * @return UMA file deleted or not
     */
    public static boolean isUmaFileDeleted() {
        // Reads false until setUmaFileDeleted(true) is stored.
        return PREFS.getBoolean(UMA_FILE_DELETED, false);
    }

    // endregion

    // region [COMMON TABLE]

    private static final String CAMERA_MAX_SIZE = "CAMERA_MAX_SIZE";
    private static final String INIT_PARAMETERS = "INIT_PARAMETERS";
    private static final String INIT_RESPONSE_COUNTRY_CODE = "INIT_RESPONSE_COUNTRY_CODE";
    private static final String COUNTLY_EVENT_ENABLED = "COUNTLY_EVENT_ENABLED";
    private static final String INIT_RESPONSE_AD_HOURS = "INIT_RESPONSE_AD_HOURS";
    private static final String VERSION_UPGRADE_HISTORY = "VERSION_UPGRADE_HISTORY";
    private static final String OS_VERSION_UPGRADE_HISTORY = "OS_VERSION_UPGRADE_HISTORY";

    /**
     * The stored key is "CameraInfoCollectedV2", not the constant's name, so existing data is
     * found only under that string.
     */
    private static final String CAMERA_ALREADY_INITIAL = "CameraInfoCollectedV2";
    private static final String CAMERA_SETTING_GPS = "CAMERA_SETTING_GPS";
    private static final String KEY_BUILT_IN_CONTENT_VERSION = "KEY_BUILT_IN_CONTENT_VERSION";
    private static final String KEY_CURRENT_SRNUMBER_APP_VERSION = "KEY_CURRENT_SRNUMBER_APP_VERSION";

    /**
     * migratePreferences reads this set through Predicates.in; because the GPS key is never
     * copied, hasCameraSettingGps reads false after migration until setCameraSettingGps runs.
     */
    public static final Set<String> EXCLUDED_COPY_KEYS = ImmutableSet.of(
            CAMERA_SETTING_GPS
    );

    public static int getInt(@NonNull String key, int defValue) {
        return PREFS.getInt(key, defValue);
    }

    public static void putInt(@NonNull String key, int value) {
        PREFS.setInt(key, value);
    }

    public static int getIntValue(String key, int defValue) {
        return getInt(key, defValue);
    }

    public static void putIntValue(String key, int value) {
        putInt(key, value);
    }

    public static void removeKeyValue(String key) {
        PREFS.removeKey(key);
    }

    public static boolean getBoolean(@NonNull String key, boolean defValue) {
        return PREFS.getBoolean(key, defValue);
    }

    public static void putBoolean(@NonNull String key, boolean value) {
        PREFS.setBoolean(key, value);
    }

    /**
     * An alias of putBoolean, kept so both names write the same key.
     */
    public static void setBoolean(@NonNull String key, boolean value) {
        putBoolean(key, value);
    }

    public static long getLong(@NonNull String key, long defValue) {
        return PREFS.getLong(key, defValue);
    }

    public static void putLong(@NonNull String key, long value) {
        PREFS.setLong(key, value);
    }

    public static String getStringValue(String key, String defValue) {
        return PREFS.getString(key, defValue);
    }

    public static void putStringValue(String key, String value) {
        PREFS.setString(key, value);
    }

    public static void putFloat(@NonNull String key, float value) {
        PREFS.setFloat(key, value);
    }

    public static float getFloat(@NonNull String key, float defValue) {
        return PREFS.getFloat(key, defValue);
    }

    public static float getFloatValue(String key, float defValue) {
        return PREFS.getFloat(key, defValue);
    }

    public static void putFloatValue(String key, float value) {
        PREFS.setFloat(key, value);
    }

    @Nullable
    public static String getString(@NonNull String key, @Nullable String defValue) {
        return PREFS.getString(key, defValue);
    }

    public static void putString(@NonNull String key, @Nullable String value) {
        PREFS.setString(key, value);
    }

    public static void putStringSet(@NonNull String key, @Nullable Set<String> value) {
        PREFS.setStringSet(key, value);
    }

    public static Set<String> getStringSet(@NonNull String key, @Nullable Set<String> defValue) {
        return PREFS.getStringSet(key, defValue);
    }

    public static boolean containsKey(@NonNull String key) {
        return PREFS.contains(key);
    }

    public static void clearAll() {
        // Once the store is emptied, getInstallationId creates a new id and migratePreferences
        // copies again, because both rely on keys held here.
        PREFS.clearAndCommit();
    }

    public static boolean isStoreEmpty() {
        // True when getAll returns no entries, as before any write or migration.
        return PREFS.getAll().isEmpty();
    }

    public static String getCmTrialUserEmail() {
        return getString("CM_TRIAL_USER_EMAIL", "");
    }

    public static void setCmTrialUserEmail(String trialUserEmail) {
        putString("CM_TRIAL_USER_EMAIL", trialUserEmail);
    }

    public static long getCmSunsetTime() {
        // With no value stored the result is Long.MAX_VALUE, above any real time value, so a
        // comparison with the clock never finds the sunset reached.
        return getLong("CM_SUNSET_TIME", Long.MAX_VALUE);

    }

    public static void setCmSunsetTime(long cmSunsetTime) {
        putLong("CM_SUNSET_TIME", cmSunsetTime);
    }

    public static boolean isReferrerChecked() {
        // Reads false until setReferrerChecked(true) is stored.
        return getBoolean("IS_REFERRER_CHECKED", false);
    }

    public static void setReferrerChecked(boolean checked) {
        putBoolean("IS_REFERRER_CHECKED", checked);
    }


    // region [HEARTBEAT SERVICE]

    /**
     * @param disable if user disables heartbeat-service
     */
    @SuppressWarnings("unused")
    public static void setDisableHeartbeatService(boolean disable) {
        PREFS.setBoolean("IS_DISABLE_HEARTBEAT_SERVICE", disable);
    }

    /**
     * @return if user disables heartbeat-service
     */
    public static boolean isDisableHeartbeatService() {
        // Reads false until a caller stores true with setDisableHeartbeatService.
        return PREFS.getBoolean("IS_DISABLE_HEARTBEAT_SERVICE", false);
    }

    // endregion

    // region [RULE BASE NOTIFICATION]
    public static void setDisableRuleBasedNotification(boolean disable) {
        PREFS.setBoolean("IS_DISABLE_RULE_BASED_NOTIFICATION", disable);
    }

    public static boolean isDisableRuleBasedNotification() {
        // Reads false until setDisableRuleBasedNotification(true) is stored.
        return PREFS.getBoolean("IS_DISABLE_RULE_BASED_NOTIFICATION", false);
    }
    // endregion


    // region SR Number Test
    public static void setSrNumberOri(String srNum) {
        PREFS.setString("SRNumberOri", srNum);
    }

    public static void setSrNumberCurrent(String srNum) {
        PREFS.setString("SRNumberCurrent", srNum);
    }

    public static void setCurrentSrNumberAppVersion(String currentVersion) {
        // Stored under the same key that getCurrentSrNumberAppVersion reads; that key is also
        // listed in PRESERVED_KEYS.
        PREFS.setString(KEY_CURRENT_SRNUMBER_APP_VERSION, currentVersion);
    }

    public static String getSrNumberOri() {
        // The SR number getters return "" until the matching setter runs.
        return PREFS.getString("SRNumberOri", "");
    }

    public static String getSrNumberCurrent() {
        return PREFS.getString("SRNumberCurrent", "");
    }

    public static String getCurrentSrNumberAppVersion() {
        return PREFS.getString(KEY_CURRENT_SRNUMBER_APP_VERSION, "");
    }

    // endregion


    // region CAMERA
    public static void setCameraMaxSize(int cameraMaxSize) {
        PREFS.setInt(CAMERA_MAX_SIZE, cameraMaxSize);
    }

    public static int getCameraMaxSize(int defPreviewSize) {
        // The caller's default is returned until setCameraMaxSize stores a value.
        return PREFS.getInt(CAMERA_MAX_SIZE, defPreviewSize);
    }

    public static void setCameraInfoCollectedV2(boolean collected) {
        PREFS.setBoolean(CAMERA_ALREADY_INITIAL, collected);
    }

    public static boolean isCameraInfoCollectedV2() {
        return PREFS.getBoolean(CAMERA_ALREADY_INITIAL, false);
    }

    public static boolean isCameraSettingGps() {
        // Defaults to true, so GPS reads as on until false is stored; hasCameraSettingGps tells an
        // unset value apart from a stored true.
        return PREFS.getBoolean(CAMERA_SETTING_GPS, true);
    }

    public static boolean hasCameraSettingGps() {
        return PREFS.contains(CAMERA_SETTING_GPS);
    }

    public static void setCameraSettingGps(boolean isGPS) {
        PREFS.setBoolean(CAMERA_SETTING_GPS, isGPS);
    }

    // Settings region
    public static int getSystemMemoryCache() {
        // Reads 0 until setSystemMemoryCache stores a value.
        return PREFS.getInt("SYSTEM_MEMORY_CACHE", 0);
    }

    public static String getSettingLocaleCode() {
        // Reads "" until setSettingLocaleCode stores a code.
        return PREFS.getString("SETTING_LOCALE_CODE", "");
    }

    public static void setSystemMemoryCache(int value) {
        PREFS.setInt("SYSTEM_MEMORY_CACHE", value);
    }

    public static void setSettingLocaleCode(String localeCode) {
        PREFS.setString("SETTING_LOCALE_CODE", localeCode);
    }
    // endregion  Settings

    // endregion

    // region Getter/Setter

    public static String getVersionUpgradeHistory() {
        return getString(VERSION_UPGRADE_HISTORY, "");
    }

    public static String getOsVersionUpgradeHistory() {
        return getString(OS_VERSION_UPGRADE_HISTORY, "");
    }

    /**
     * @param id remote notification registration id
     */
    public static void setRegistrationId(String key, String id) {
        // The suffix is upper-cased with Locale.US so the key does not depend on the device
        // locale: "gcm" and "GCM" both give "registration_idGCM". A null key throws
        // NullPointerException.
        String currentKey = "registration_id" + key.toUpperCase(Locale.US);
        putString(currentKey, id);
    }

    /**
     * @return remote notification registration id
     */
    public static String getRegistrationId(String key) {
        // Builds the same key as setRegistrationId, so the two must stay in step; the result is ""
        // when no id was stored for that suffix.
        String currentKey = "registration_id" + key.toUpperCase(Locale.US);

        return getString(currentKey, "");
    }

    //LOOK_CREATION_MODE_GUID
    public static boolean isLookCreationMode() {
        return getBoolean("IS_LOOK_CREATION_MODE", false);
    }

    public static void setLookCreationMode(boolean isLookCreationMode) {
        putBoolean("IS_LOOK_CREATION_MODE", isLookCreationMode);
    }

    public static void setLookCreationModeGuid(String lookGuid) {
        putString("LOOK_CREATION_MODE_GUID", lookGuid);
    }

    /**
     * ***** IMPORTANT *****
     * Please set "LOOK_CREATION_MODE_GUID" and "IS_LOOK_CREATION_MODE" via
     * setLookCreationModeGuid / setLookCreationMode together
     * ***** ********* *****
     */
    @NonNull
    public static String getLookCreationModeGuid() {
        return getString("LOOK_CREATION_MODE_GUID", "");
    }


    public static void setBrandSkuPreviewMode(boolean isBrandSkuPreviewMode) {
        // IS_BRAND_SKU_PREVIEW_MODE is one of the PRESERVED_KEYS; it reads false until set.
        putBoolean("IS_BRAND_SKU_PREVIEW_MODE", isBrandSkuPreviewMode);
    }

    public static boolean isBrandSkuPreviewMode() {
        return getBoolean("IS_BRAND_SKU_PREVIEW_MODE", false);
    }

    //region [YouCamMedia]
    public static void setPreviewSizeFrontSent(boolean isFrontSent) {
        // The front and back flags are separate keys, and each reads false until it is set.
        putBoolean("IS_PREVIEW_SIZE_FRONT_SENT", isFrontSent);
    }

    public static boolean isPreviewSizeFrontSent() {
        return getBoolean("IS_PREVIEW_SIZE_FRONT_SENT", false);
    }

    public static void setPreviewSizeBackSent(boolean isBackSent) {
        putBoolean("IS_PREVIEW_SIZE_BACK_SENT", isBackSent);
    }

    public static boolean isPreviewSizeBackSent() {
        return getBoolean("IS_PREVIEW_SIZE_BACK_SENT", false);
    }

    //endregion

    // region NEW INIT
    @Nullable
    public static String getInitParameters() {
        // Despite @Nullable, an absent key gives "" here.
        return getString(INIT_PARAMETERS, "");
    }

    public static void setInitParameters(@Nullable String parameters) {
        putString(INIT_PARAMETERS, parameters);
    }

    // endregion

    public static String getAboutLatestVersion() {
        return getString("ABOUT_LATEST_VERSION", "");
    }

    public static void setAboutLatestVersion(String aboutLatestVersion) {
        // A null version is ignored, which keeps the previously stored value.
        if (aboutLatestVersion == null) {
            return;
        }
        putString("ABOUT_LATEST_VERSION", aboutLatestVersion);
    }

    public static int getBuiltInContentVersion() {
        // Reads 0 until setBuiltInContentVersion stores a version.
        return getInt(KEY_BUILT_IN_CONTENT_VERSION, 0);
    }

    public static void setBuiltInContentVersion(int builtInContentVersion) {
        putInt(KEY_BUILT_IN_CONTENT_VERSION, builtInContentVersion);
    }

    public static void setOpeningTutorialShown(boolean shown) {
        // setTutorialShown and isHadShownOpeningTutorialV615 below are aliases for this same key.
        putBoolean("HAD_SHOWN_OPENING_TUTORIAL_V6.1.5", shown);
    }

    public static boolean hasShownOpeningTutorial() {
        return getBoolean("HAD_SHOWN_OPENING_TUTORIAL_V6.1.5", false);
    }

    public static String getOpeningTutorialAppVersion() {
        return getString("KEY_APP_VERSION_OPENING_TUTORIAL", "");
    }

    public static void setOpeningTutorialAppVersion(String appVersion) {
        putString("KEY_APP_VERSION_OPENING_TUTORIAL", appVersion);
    }

    public static String getSplashInitDoneAppVersion() {
        // Reads "" until setSplashInitDoneAppVersion stores a version; getAppVersionSplashInitDone
        // is an alias.
        return getString("KEY_APP_VERSION_SPLASH_INIT_DONE", "");
    }

    public static void setSplashInitDoneAppVersion(String appVersion) {
        putString("KEY_APP_VERSION_SPLASH_INIT_DONE", appVersion);
    }

    public static void setAdvertisingId(String adId) {
        putString("ADVERTISING_ID", adId);
    }

    public static String getAdvertisingId() {
        return getString("ADVERTISING_ID", "");
    }

    public static boolean isCountlyEventEnabled() {
        // Defaults to true, and a stored false is still overridden when a consultation brand is
        // set and the test config forces consultation events. hasBrandId is evaluated only when
        // the stored flag is false: stored false with a brand set and forcing on gives true, while
        // stored false with no brand gives false.
        return getBoolean(COUNTLY_EVENT_ENABLED, true)
                || (ConsultationPrefs.hasBrandId() && TestConfigHelper.getInstance().isForceSendConsultationCountlyEvent());
    }

    public static void setCountlyEventEnabled(boolean isEnabled) {
        putBoolean(COUNTLY_EVENT_ENABLED, isEnabled);
    }

    public static String getInitResponseCountryCode() {
        return getString(INIT_RESPONSE_COUNTRY_CODE, "");
    }

    public static void setInitResponseCountryCode(@Nullable String code) {
        // Null or empty codes are skipped, so a response without a code leaves the earlier stored
        // code in place.
        if (!TextUtils.isEmpty(code)) {
            putString(INIT_RESPONSE_COUNTRY_CODE, code);
        }
    }

    public static int getInitResponseAdHours() {
        // -1 is the default when nothing is stored; getNativeAdCacheHours maps it to 1.
        return getInt(INIT_RESPONSE_AD_HOURS, -1);
    }

    public static void setInitResponseAdHours(int adHours) {
        putInt(INIT_RESPONSE_AD_HOURS, adHours);
    }

    // region [names other classes call]

    public static boolean isHadShownOpeningTutorialV615() {
        // Each method in this region forwards to one accessor above and adds no logic, so the two
        // names always read and write the same key.
        return hasShownOpeningTutorial();
    }

    public static void setTutorialShown(boolean shown) {
        setOpeningTutorialShown(shown);
    }

    public static String getAppVersionOpeningTutorial() {
        return getOpeningTutorialAppVersion();
    }

    public static void setAppVersionOpeningTutorial(String appVersion) {
        setOpeningTutorialAppVersion(appVersion);
    }

    public static String getAppVersionSplashInitDone() {
        return getSplashInitDoneAppVersion();
    }

    public static void setAppVersionSplashInitDone(String appVersion) {
        setSplashInitDoneAppVersion(appVersion);
    }

    /**
     * The first version in the upgrade history, the one the app was installed with.
     */
    public static String getAppVersionFirstLaunch() {
        String history = getVersionUpgradeHistory();
        // With no ';' the history has one entry, which is returned whole; an empty history gives
        // "". For example, "5.1;5.2;5.3" gives "5.1".
        int end = history.indexOf(';');
        return end < 0 ? history : history.substring(0, end);
    }

    public static void addVersionHistory() {
        // Records ProductInfo's version name; the boolean result of checkAndRecordVersionUpgrade
        // is dropped.
        checkAndRecordVersionUpgrade(ProductInfo.getVersionName());
    }

    public static void addOSVersionHistory() {
        // Appends the current app and OS entry when it differs from the last one recorded.
        recordOsVersion();
    }

    public static boolean isGpsEnabled() {
        return isCameraSettingGps();
    }

    public static void setGpsEnabled(boolean enabled) {
        setCameraSettingGps(enabled);
    }

    public static int getCameraMaxResolution(int defPreviewSize) {
        return getCameraMaxSize(defPreviewSize);
    }

    public static boolean isHeartbeatPaused() {
        return isDisableHeartbeatService();
    }

    public static void setHeartbeatPaused(boolean paused) {
        setDisableHeartbeatService(paused);
    }

    public static boolean isRuleBasedNotificationPaused() {
        return isDisableRuleBasedNotification();
    }

    public static void setRuleBasedNotificationPaused(boolean paused) {
        setDisableRuleBasedNotification(paused);
    }

    public static String getLatestVersion() {
        return getAboutLatestVersion();
    }

    public static List<String> getStringList(@NonNull String key) {
        // The "" default does not parse as a JSON array, so a missing key yields an empty list
        // after parseJsonStringList prints the parse exception.
        return parseJsonStringList(getString(key, ""));
    }

    public static void clear() {
        clearAll();
    }

    public static List<String> getLookGuids() {
        return getLiveCameraLookGuidList();
    }

    public static void setLookGuids(List<String> guids) {
        setLiveCameraLookGuidList(guids);
    }

    public static List<String> getSkuGuids() {
        return getLiveCameraLookSkuList();
    }

    public static void setSkuGuids(List<String> skus) {
        setLiveCameraLookSkuList(skus);
    }

    /**
     * When the init answer came (epoch ms); the consultation clock is synced from it.
     */
    public static long getInitReceiveTime() {
        // Reads 0 until setInitReceiveTime stores a time.
        return getLong("INIT_RECEIVE_TIME", 0L);
    }

    public static void setInitReceiveTime(long time) {
        putLong("INIT_RECEIVE_TIME", time);
    }

    /**
     * The init answer's quick-launch settings (JSON text) turn quick launch on with "enabled".
     */
    public static boolean isQuickLaunchEnabled() {
        try {
            // A missing or malformed config, or one without "enabled", gives false;
            // setQuickLaunchConfig stores "{}" in place of null, so the parse normally sees an
            // object.
            return new JSONObject(getString("QUICK_LAUNCH_CONFIG", "{}")).optBoolean("enabled", false);
        } catch (JSONException e) {
            return false;
        }
    }

    public static void setQuickLaunchConfig(@Nullable String config) {
        putString("QUICK_LAUNCH_CONFIG", config == null ? "{}" : config);
    }

    public static boolean isVolumeShutterEnabled() {
        // Defaults to true while the key is absent.
        return getBoolean("VOLUME_KEY_SHUTTER", true);
    }

    /**
     * How long native ads stay cached, from the init answer; 1 hour until one came.
     */
    public static int getNativeAdCacheHours() {
        // Any stored value above zero is used as is, while 0, negative values and the unset -1 all
        // become 1: a stored 6 gives 6, and an unset key gives 1.
        int hours = getInitResponseAdHours();
        return hours > 0 ? hours : 1;
    }

    public static String getTaggingImageMapping() {
        // Forwards to ConsultationPrefs, which reads the consultation tagging image mapping key.
        return ConsultationPrefs.getTaggingImageMapping();
    }

    // endregion

    public static class GpuBenchmarkPrefs {

        public static boolean hasRunGpuBenchmark() {
            // Every benchmark value lives in the outer store; this flag is set last by
            // saveBenchmarkResult, and each fps getter returns 0 until a value is saved.
            return getBoolean("HAD_RUN_GPU_BENCHMARK_5_54", false);
        }

        public static void setHadRunGpuBenchmark(boolean hadRun) {
            putBoolean("HAD_RUN_GPU_BENCHMARK_5_54", hadRun);
        }

        public static float getFps() {
            return getFloatValue("GPU_BENCHMARK_FPS", 0.0f);
        }

        public static void setFps(float fps) {
            putFloatValue("GPU_BENCHMARK_FPS", fps);
        }

        public static float getVideoFps() {
            return getFloatValue("GPU_BENCHMARK_VIDEO_FPS", 0.0f);
        }

        public static void setVideoFps(float videoFps) {
            putFloatValue("GPU_BENCHMARK_VIDEO_FPS", videoFps);
        }

        public static float getCpuFps() {
            return getFloatValue("GPU_BENCHMARK_CPU_FPS", 0.0f);
        }

        public static void setCpuFps(float fps) {
            putFloatValue("GPU_BENCHMARK_CPU_FPS", fps);
        }

        public static float getGpuFps() {
            return getFloatValue("GPU_BENCHMARK_GPU_FPS", 0.0f);
        }

        public static void setGpuFps(float fps) {
            putFloatValue("GPU_BENCHMARK_GPU_FPS", fps);
        }

        public static float getEstimateFpsFront() {
            return getFloatValue("GPU_BENCHMARK_ESTIMATE_FPS_FRONT", 0.0f);
        }

        public static void setEstimateFpsFront(float fps) {
            putFloatValue("GPU_BENCHMARK_ESTIMATE_FPS_FRONT", fps);
        }

        public static float getEstimateFpsBack() {
            return getFloatValue("GPU_BENCHMARK_ESTIMATE_FPS_BACK", 0.0f);
        }

        public static void setEstimateFpsBack(float fps) {
            putFloatValue("GPU_BENCHMARK_ESTIMATE_FPS_BACK", fps);
        }

        public static ToastPadding getResolution() {
            // Built from the stored width and height, which are 0 by 0 before saveResolution runs.
            return new ToastPadding(
                    getIntValue("GPU_BENCHMARK_RESOLUTION_WIDTH", 0),
                    getIntValue("GPU_BENCHMARK_RESOLUTION_HEIGHT", 0));
        }

        public static void saveResolution(ToastPadding resolution) {
            // Width and height are stored under two separate keys, and getResolution reads both
            // back.
            putIntValue("GPU_BENCHMARK_RESOLUTION_WIDTH", resolution.getWidth());
            putIntValue("GPU_BENCHMARK_RESOLUTION_HEIGHT", resolution.getHeight());
        }

        public static ToastPadding getDeviceResolution() {
            // Built from the stored device width and height, which are 0 by 0 before
            // saveDeviceResolution runs.
            return new ToastPadding(
                    getIntValue("GPU_BENCHMARK_DEVICE_WIDTH", 0),
                    getIntValue("GPU_BENCHMARK_DEVICE_HEIGHT", 0));
        }

        public static void saveDeviceResolution(ToastPadding deviceResolution) {
            putIntValue("GPU_BENCHMARK_DEVICE_WIDTH", deviceResolution.getWidth());
            putIntValue("GPU_BENCHMARK_DEVICE_HEIGHT", deviceResolution.getHeight());
        }

        public static String getBenchmarkDataSource() {
            // Returns "from_benchmark" until setBenchmarkDataSource stores another source.
            return getStringValue("BENCHMARK_DATA_COME_FROM", "from_benchmark");
        }

        public static void setBenchmarkDataSource(String dataSource) {
            putStringValue("BENCHMARK_DATA_COME_FROM", dataSource);
        }

        public static boolean shouldSendBenchmarkResultEvent() {
            // True until markBenchmarkResultSent runs; after that it stays false, since nothing in
            // this class writes the key back to false.
            return !getBoolean("HAD_SENT_BENCHMARK_RESULT_EVENT", false);
        }

        public static void markBenchmarkResultSent() {
            putBoolean("HAD_SENT_BENCHMARK_RESULT_EVENT", true);
        }

        public static void saveBenchmarkResult(
                ToastPadding resolution,
                float cpuFps,
                float gpuFps
        ) {
            // fps takes the GPU value and videoFps the lower of the two: cpuFps 24 and gpuFps 30
            // store fps 30 and videoFps 24. The estimate fps values and the device resolution are
            // not touched.
            setCpuFps(cpuFps);
            setGpuFps(gpuFps);
            setFps(gpuFps);
            setVideoFps(Math.min(cpuFps, gpuFps));
            saveResolution(resolution);
            // Written last, so the flag turns true only after the figures and the resolution have
            // been stored.
            setHadRunGpuBenchmark(true);
        }
    }

    /** What the SKU manager reads about its own mode and the SKU status it last fetched. */
    public static class SkuSettings {

        /**
         * This build has no SKU developer mode (no setting turns one on): SKU expiry and the
         * update checks stay in force.
         */
        public static boolean isDeveloperMode() {
            return false;
        }

        /** The status key the cached SKU list was fetched with ("" before the first fetch). */
        public static String getProfileKey() {
            return com.torletro.youcammakeup.kernelctrl.sku.SkuCacheHelper.getSkuStatusKey();
        }
    }

    /**
     * Consultation settings kept in the outer store. Whether consultation mode is on depends on
     * ConsultationModeUnit's current brand setting, not on a stored flag; most other members are
     * plain keys whose defaults are "", false or 0.
     */
    public static class ConsultationPrefs {

        // region [ACTIVATION]

        public static boolean isConsultationMode() {
            // isConsultationMode, isEnabled and isConsultationEnabled all reduce to hasBrandId, so
            // all three always agree.
            return hasBrandId();
        }

        public static boolean isEnabled() {
            return isConsultationMode();
        }

        public static boolean isConsultationEnabled() {
            return isConsultationMode();
        }

        /**
         * The brand's e-mail options apply while a brand is set and activated.
         */
        public static boolean isBrandOptionEnabled() {
            return hasBrandId() && isActivated();
        }

        /**
         * Collages are offered while a brand is set and not in preview.
         */
        public static boolean isCollageEnabled() {
            return hasBrandId() && !isPreviewMode();
        }

        public static String getAiRecommendItems() {
            return getAiRecommendProducts();
        }

        public static String getLogoPath() {
            return getCoBrandingLogoPath();
        }

        public static boolean isActivated() {
            // Independent of the brand: this flag can be true while no brand is set, and
            // isBrandOptionEnabled needs both.
            return getBoolean("CONSULTATION_IS_ACTIVATE", false);
        }

        /** The brand's customer logos on the device (ids to local paths, as CustomerLogoFetcher writes it); "" for none. */
        public static String getCustomerLogoInfo() {
            return getString("CONSULTATION_CUSTOMER_LOGO_INFO", "");
        }

        public static void setCustomerLogoInfo(String info) {
            putString("CONSULTATION_CUSTOMER_LOGO_INFO", info);
        }

        /** The SKU series logos on the device (as CustomerLogoFetcher writes it); "" for none. */
        public static String getSkuSeriesLogoInfo() {
            return getString("CONSULTATION_SKU_SERIES_LOGO_INFO", "");
        }

        public static void setSkuSeriesLogoInfo(String info) {
            putString("CONSULTATION_SKU_SERIES_LOGO_INFO", info);
        }

        public static void setActivated(boolean activated) {
            putBoolean("CONSULTATION_IS_ACTIVATE", activated);
        }

        public static boolean isBlockingActivation() {
            // Unlike most flags here, this one defaults to true, so it reads true until false is
            // stored.
            return getBoolean("CONSULTATION_BLOCKING_ACTIVATION", true);
        }

        public static void setBlockingActivation(boolean blocking) {
            putBoolean("CONSULTATION_BLOCKING_ACTIVATION", blocking);
        }

        public static long getActivateTime() {
            // Reads 0 until setActivateTime stores a time.
            return getLong("CONSULTATION_ACTIVATE_TIME", 0L);
        }

        public static void setActivateTime(long time) {
            putLong("CONSULTATION_ACTIVATE_TIME", time);
        }

        public static boolean isFromDeepLink() {
            return getBoolean("CONSULTATION_IS_FROM_DEEP_LINK", false);
        }

        public static void setFromDeepLink(boolean fromDeepLink) {
            putBoolean("CONSULTATION_IS_FROM_DEEP_LINK", fromDeepLink);
        }

        public static boolean isPreviewMode() {
            return getBoolean("CONSULTATION_IS_PREVIEW_MODE", false);
        }

        public static void setPreviewMode(boolean previewMode) {
            putBoolean("CONSULTATION_IS_PREVIEW_MODE", previewMode);
        }

        public static String getBaId() {
            return getStringValue("CONSULTATION_BA_ID", "");
        }

        public static void setBaId(String baId) {
            putStringValue("CONSULTATION_BA_ID", baId);
        }

        public static String getBaName() {
            return getStringValue("CONSULTATION_BA_NAME", "");
        }

        public static void setBaName(String baName) {
            putStringValue("CONSULTATION_BA_NAME", baName);
        }

        public static String getStoreId() {
            return getStringValue("CONSULTATION_STORE_ID", "");
        }

        public static void setStoreId(String storeId) {
            putStringValue("CONSULTATION_STORE_ID", storeId);
        }

        public static String getStoreName() {
            return getStringValue("CONSULTATION_STORE_NAME", "");
        }

        public static void setStoreName(String storeName) {
            putStringValue("CONSULTATION_STORE_NAME", storeName);
        }
        // endregion

        public static long getTrialExpireTime() {
            // Reads 0 until setTrialExpireTime stores a time.
            return getLong("CONSULTATION_TRAIL_EXPIRE_TIME", 0L);
        }

        public static void setTrialExpireTime(long time) {
            putLong("CONSULTATION_TRAIL_EXPIRE_TIME", time);
        }

        public static boolean hasTrialInfoDialogShown() {
            return getBoolean("CONSULTATION_TRIAL_INFO_DIALOG_HAS_SHOWN", false);
        }

        public static void markTrialInfoDialogShown() {
            putBoolean("CONSULTATION_TRIAL_INFO_DIALOG_HAS_SHOWN", true);
        }

        public static boolean hasUsStateShown() {
            return getBoolean("CONSULTATION_US_STATE_HAS_SHOWN", false);
        }

        public static boolean hasStoreShown() {
            return getBoolean("CONSULTATION_STORE_HAS_SHOWN", false);
        }

        public static void setUsStateShown(boolean shown) {
            putBoolean("CONSULTATION_US_STATE_HAS_SHOWN", shown);
        }

        public static void clearStoreShown() {
            // Writes false instead of removing the key, so containsKey still finds the key
            // afterwards.
            putBoolean("CONSULTATION_STORE_HAS_SHOWN", false);
        }

        public static void markStoreShown() {
            putBoolean("CONSULTATION_STORE_HAS_SHOWN", true);
        }

        public static void saveBrandSettingJsonCache(JSONObject jsonObject) {
            // Any Throwable while turning the object into text, a null argument included, stores
            // "" instead, which getBrandSettingJsonCache reads back as null.
            try {
                putStringValue("CONSULTATION_BRAND_SETTING_JSON_CACHE", jsonObject.toString());
            } catch (Throwable e) {
                Log.errorThrowable("Preference#Consultation", "saveBrandSettingJsonCache exception", e);
                putStringValue("CONSULTATION_BRAND_SETTING_JSON_CACHE", "");
            }
        }

        public static boolean isDownloadFinished() {
            return getBoolean("CONSULTATION_DOWNLOAD_FINISHED", false);
        }

        public static void markDownloadFinished() {
            putBoolean("CONSULTATION_DOWNLOAD_FINISHED", true);
        }

        public static void clearDownloadFinished() {
            // Removing the key makes isDownloadFinished fall back to false.
            removeKey("CONSULTATION_DOWNLOAD_FINISHED");
        }

        public static String getCustomerLocalImageMapping() {
            return getStringValue("CONSULTATION_CUSTOMER_LOCAL_IMAGE_MAPPING", "");
        }

        public static void setCustomerLocalImageMapping(String customerLocalImageJson) {
            putStringValue("CONSULTATION_CUSTOMER_LOCAL_IMAGE_MAPPING", customerLocalImageJson);
        }

        public static String getTaggingImageMapping() {
            return getStringValue("CONSULTATION_TAGGING_IMAGE_MAPPING", "");
        }

        public static void setTaggingImageMapping(String taggingImageJson) {
            putStringValue("CONSULTATION_TAGGING_IMAGE_MAPPING", taggingImageJson);
        }

        @Nullable
        public static JSONObject getBrandSettingJsonCache() {
            // Empty or missing text gives null without logging; text that fails to parse is logged
            // in full and also gives null.
            String jsonString = getStringValue("CONSULTATION_BRAND_SETTING_JSON_CACHE", "");
            if (TextUtils.isEmpty(jsonString)) {
                return null;
            }
            try {
                return new JSONObject(jsonString);
            } catch (JSONException e) {
                Log.errorThrowable("Preference#Consultation", "getBrandSettingJsonCache::jsonString=\"" + jsonString + '"', e);
            }
            return null;
        }

        public static void clearFilterFolder() {
            // Each page key has a clear, a get and a set: get returns "" once the key is cleared,
            // and set rejects null through Objects.requireNonNull before anything is written.
            removeKey("CONSULTATION_FILTER_FOLDER");
        }

        @NonNull
        public static String getFilterFolder() {
            return getStringValue("CONSULTATION_FILTER_FOLDER", "");
        }

        public static void setFilterFolder(@NonNull String filterFolder) {
            putStringValue("CONSULTATION_FILTER_FOLDER", Objects.requireNonNull(filterFolder));
        }

        public static void clearQrCodePage() {
            removeKey("CONSULTATION_QR_CODE_PAGE");
        }

        @NonNull
        public static String getQrCodePage() {
            return getStringValue("CONSULTATION_QR_CODE_PAGE", "");
        }

        public static void setQrCodePage(@NonNull String qrCodePage) {
            putStringValue("CONSULTATION_QR_CODE_PAGE", Objects.requireNonNull(qrCodePage));
        }

        public static void clearVirtualTryonFilterPage() {
            removeKey("CONSULTATION_VIRTUAL_TRYON_FILTER_PAGE");
        }

        @NonNull
        public static String getVirtualTryonFilterPage() {
            return getStringValue("CONSULTATION_VIRTUAL_TRYON_FILTER_PAGE", "");
        }

        public static void setVirtualTryonFilterPage(@NonNull String virtualTryonFilterPage) {
            putStringValue("CONSULTATION_VIRTUAL_TRYON_FILTER_PAGE", Objects.requireNonNull(virtualTryonFilterPage));
        }

        @NonNull
        public static String getLookHowToPage(@NonNull String brandId, @NonNull String language) {
            // Keyed by brand and language: brand "B1" with language "en" uses
            // "CONSULTATION_LOOK_HOW_TO_PAGE_B1_en", and the clear and set methods build the same
            // key.
            return getStringValue("CONSULTATION_LOOK_HOW_TO_PAGE_" + brandId + '_' + language, "");
        }

        public static void clearLookHowToPage(@NonNull String brandId, @NonNull String language) {
            removeKey("CONSULTATION_LOOK_HOW_TO_PAGE_" + brandId + '_' + language);
        }

        public static void setLookHowToPage(@NonNull String brandId, @NonNull String language, @NonNull String lookHowToPage) {
            putStringValue("CONSULTATION_LOOK_HOW_TO_PAGE_" + brandId + '_' + language, Objects.requireNonNull(lookHowToPage));
        }

        @NonNull
        public static String getSkuSeriesLocalImageMapping() {
            return getStringValue("CONSULTATION_SKU_SERIES_LOCAL_IMAGE_MAPPING", "");
        }

        public static void setSkuSeriesLocalImageMapping(String skuSeriesLocalImageMapping) {
            putStringValue("CONSULTATION_SKU_SERIES_LOCAL_IMAGE_MAPPING", skuSeriesLocalImageMapping);
        }

        public static void clearIbonPage() {
            removeKey("CONSULTATION_IBON_PAGE");
        }

        @NonNull
        public static String getIbonPage() {
            return getStringValue("CONSULTATION_IBON_PAGE", "");
        }

        public static void setIbonPage(@NonNull String ibonPage) {
            putStringValue("CONSULTATION_IBON_PAGE", Objects.requireNonNull(ibonPage));
        }

        public static void clearSharePage() {
            removeKey("CONSULTATION_SHARE_PAGE");
        }

        @NonNull
        public static String getSharePage() {
            return getStringValue("CONSULTATION_SHARE_PAGE", "");
        }

        public static void setSharePage(@NonNull String sharePage) {
            putStringValue("CONSULTATION_SHARE_PAGE", Objects.requireNonNull(sharePage));
        }

        public static void clearExpiredBrandPage() {
            removeKey("CONSULTATION_EXPIRED_BRAND_PAGE");
        }

        @NonNull
        public static String getExpiredBrandPage() {
            return getStringValue("CONSULTATION_EXPIRED_BRAND_PAGE", "");
        }

        public static void setExpiredBrandPage(@NonNull String expiredBrandPage) {
            putStringValue("CONSULTATION_EXPIRED_BRAND_PAGE", Objects.requireNonNull(expiredBrandPage));
        }

        @NonNull
        public static String getBrandId() {
            // get brand id from preference first, then from the current brand setting
            String brandId = getStringValue("SKU_LOOK_INPUT_BRAND_ID", "");
            if (TextUtils.isEmpty(brandId)) {
                brandId = ConsultationModeUnit.getCurrentBrandSetting().getBrandId();
            }
            return brandId;
        }

        public static boolean hasBrandId() {
            // Looks only at the current brand setting and not at the stored
            // SKU_LOOK_INPUT_BRAND_ID, so getBrandId can return a stored id while this returns
            // false.
            return !TextUtils.isEmpty(ConsultationModeUnit.getCurrentBrandSetting().getBrandId());
        }

        @NonNull
        public static String getDeviceId() {
            return getStringValue("CONSULTATION_DEVICE_ID", "");
        }

        public static void setDeviceId(String deviceId) {
            putStringValue("CONSULTATION_DEVICE_ID", deviceId);
        }

        @NonNull
        public static String getDeviceName() {
            return getStringValue("CONSULTATION_DEVICE_NAME", "");
        }

        public static void setDeviceName(String deviceName) {
            putStringValue("CONSULTATION_DEVICE_NAME", deviceName);
        }

        @NonNull
        public static String getFaceMeModelVersion() {
            return getStringValue("CONSULTATION_FACE_ME_MODEL_VERSION", "");
        }

        public static void setFaceMeModelVersion(String modelVersion) {
            putStringValue("CONSULTATION_FACE_ME_MODEL_VERSION", modelVersion);
        }

        @NonNull
        public static String getBrandWatermarkPath() {
            return getStringValue("CONSULTATION_BRAND_WATERMARK_PATH", "");
        }

        public static void setBrandWatermarkPath(String brandWatermarkPath) {
            putStringValue("CONSULTATION_BRAND_WATERMARK_PATH", brandWatermarkPath);
        }

        @NonNull
        public static String getCoBrandingLogoPath() {
            return getStringValue("CONSULTATION_CO_BRANDING_LOGO_PATH", "");
        }

        public static void setCoBrandingLogoPath(String coBrandingLogoPath) {
            putStringValue("CONSULTATION_CO_BRANDING_LOGO_PATH", coBrandingLogoPath);
        }

        @NonNull
        public static String getAiRecommendProducts() {
            return getStringValue("CONSULTATION_AI_RECOMMEND_PRODUCTS", "");
        }

        public static void setAiRecommendProducts(String aiRecommendProducts) {
            putStringValue("CONSULTATION_AI_RECOMMEND_PRODUCTS", aiRecommendProducts);
        }

        public static void markProgressShown() {
            // Once set, nothing in this class writes the key back to false.
            putBoolean("CONSULTATION_HAS_SHOWN_PROGRESS_ONCE", true);
        }

        public static boolean hasShownProgressOnce() {
            return getBoolean("CONSULTATION_HAS_SHOWN_PROGRESS_ONCE", false);
        }

        public static void clearPromotionPage(@NonNull String language) {
            removeKey("CONSULTATION_PROMOTION_PAGE_" + language);
        }

        @NonNull
        public static String getPromotionPage(@NonNull String language) {
            // Keyed by language, for example "CONSULTATION_PROMOTION_PAGE_en"; the clear and set
            // methods build the same key.
            return getStringValue("CONSULTATION_PROMOTION_PAGE_" + language, "");
        }

        public static void setPromotionPage(@NonNull String language, @NonNull String promotionPage) {
            putStringValue("CONSULTATION_PROMOTION_PAGE_" + language, Objects.requireNonNull(promotionPage));
        }

        public static boolean hasUsedBeautifySetting() {
            return getBoolean("CONSULTATION_HAS_USED_BEAUTIFY_SETTING", false);
        }

        public static void markBeautifySettingUsed() {
            putBoolean("CONSULTATION_HAS_USED_BEAUTIFY_SETTING", true);
        }

        public static void setSkuSeriesImageUrlMapping(String mapping) {
            // This key is one of the CONSULTATION_KEYS, so clearConsultationKeys removes it.
            putStringValue("CONSULTATION_SKU_SERIES_IMAGE_URL_MAPPING", mapping);
        }

        public static void setExpiredDate(long expiredDate) {
            putLong("CONSULTATION_EXPIRED_DATE", expiredDate);
        }

        public static long getExpiredDate() {
            // Reads 0 until setExpiredDate stores a date; the key is both preserved and cleared by
            // clearConsultationKeys.
            return getLong("CONSULTATION_EXPIRED_DATE", 0L);
        }

        public static void setLastShowMigrationVersion(String version) {
            putStringValue("CONSULTATION_LAST_SHOW_MIGRATION_VERSION", version);
        }

        public static String getLastShowMigrationVersion() {
            return getStringValue("CONSULTATION_LAST_SHOW_MIGRATION_VERSION", "");
        }

        public static void setLanguage(String language) {
            // A null language throws NullPointerException instead of being stored.
            putStringValue("CONSULTATION_LANGUAGE", Objects.requireNonNull(language));
        }

        public static String getLanguage() {
            // The match ignores case: "CHT" gives "ZH_TW", "chs" gives "ZH_CN", and "en" comes
            // back unchanged; getRawLanguage returns the stored text with no mapping.
            final String language = getStringValue("CONSULTATION_LANGUAGE", "");
            // map the short Chinese language codes to their locale forms
            return "cht".equalsIgnoreCase(language) ? "ZH_TW" : "chs".equalsIgnoreCase(language) ? "ZH_CN" : language;
        }

        public static String getRawLanguage(){
            return getStringValue("CONSULTATION_LANGUAGE", "");
        }

        public static long getAppInstallTime() {
            // When nothing positive is stored, the current time is saved on that read, so the
            // value is the time of the first read; later reads return it unchanged until the key
            // is removed or set to 0.
            long installTime = getLong("CONSULTATION_APP_INSTALL_TIME", 0);
            if (installTime <= 0) {
                installTime = System.currentTimeMillis();
                putLong("CONSULTATION_APP_INSTALL_TIME", installTime);
            }
            return installTime;
        }

        public static String getDefaultLanguage() {
            return getStringValue("CONSULTATION_DEFAULT_LANGUAGE", "");
        }

        public static void setDefaultLanguage(String language) {
            // A null language throws NullPointerException instead of being stored.
            putStringValue("CONSULTATION_DEFAULT_LANGUAGE", Objects.requireNonNull(language));
        }

        public static void clearConsultationKeys() {
            // Removes only the keys in Keys.CONSULTATION_KEYS; activation, BA, store, page,
            // language and device keys stay.
            for (final String key : Keys.getConsultationKeys()) {
                removeKey(key);
            }
        }
    }

    /**
     * An enum with no constants, used only to hold static members, so it can never be
     * instantiated.
     */
    @SuppressWarnings("unused")
    public enum Keys {
        ; // only use static method

        /**
         * The nine keys that clearConsultationKeys removes; ImmutableList makes the list read-only
         * for callers.
         */
        public static final List<String> CONSULTATION_KEYS = ImmutableList.of(
                "SKU_LOOK_INPUT_BRAND_ID",
                "CONSULTATION_EXPIRED_DATE",
                "CONSULTATION_CUSTOMER_LOCAL_IMAGE_MAPPING",

                "CONSULTATION_SKU_SERIES_IMAGE_URL_MAPPING",
                "CONSULTATION_SKU_SERIES_LOCAL_IMAGE_MAPPING",
                "CONSULTATION_TAGGING_IMAGE_MAPPING",
                "CONSULTATION_BRAND_SETTING_JSON_CACHE",
                "CONSULTATION_BRAND_WATERMARK_PATH",
                "CONSULTATION_HAS_USED_BEAUTIFY_SETTING"
        );

        public static List<String> getConsultationKeys() {
            // Returns the shared immutable list itself, so every caller gets the same instance.
            return CONSULTATION_KEYS;
        }
    }

    // endregion


}
