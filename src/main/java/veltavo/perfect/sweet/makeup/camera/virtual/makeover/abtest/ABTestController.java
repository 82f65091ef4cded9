/*
 * Reads A/B-test and device settings from remote config through AnalyticsHelper, always passing
 * the debuggable flag and the bundled remote_config_defaults resource. It turns the raw strings
 * into typed values: integer lists, Gson-parsed device lists, ping configs and enum test groups.
 * No getter caches its result. The one stored decision is the large-photo export flag, which
 * ExportLargePhotoInService.refresh writes and isExportLargePhotoInServiceEnabled returns.
 * applySkinCareIntro also writes preferences and logs analytics and test-id events, guarded by the
 * stored group and the process-wide introShown flag.
 */
package veltavo.perfect.sweet.makeup.camera.virtual.makeover.abtest;

import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import app.appinfo.PfCommons;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.Globals;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.R;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.clflurry.TestIdLog;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import com.torletro.youcammakeup.kernelctrl.TestConfigHelper;
import com.torletro.youcammakeup.kernelctrl.preference.PreferenceHelper;
import com.google.gson.annotations.SerializedName;
import com.pf.common.gson.Gsonlizable;
import com.pf.common.utility.Log;
import com.pf.heartbeat.PfWorkManager;

import com.google.gson.reflect.TypeToken;

import analytics.AnalyticsHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class ABTestController {
    /**
     * A hundred 365-day years: 36,500 days, or 3,153,600,000,000 ms, which fits easily in a long.
     */
    public static final long FOREVER_DURATION_MS = TimeUnit.DAYS.toMillis(365) * 100;

    /**
     * Skin care intro test group; each value is the exact string the remote config holds for that
     * group.
     */
    public enum ABTestSkinCareIntro {
        YES("with_intro"),
        NO("no_intro"),
        UNDEFINED("undefined");

        private final String value;

        ABTestSkinCareIntro(String value) { this.value = value; }

        /**
         * Linear scan that matches the config string exactly, case included; a null or unknown
         * string yields UNDEFINED, because equals on a non-null value is false for it.
         */
        public static ABTestSkinCareIntro fromValue(String target) {
            ABTestSkinCareIntro ret = UNDEFINED;
            for (ABTestSkinCareIntro abTestSkinCareIntro : values()) {
                if (abTestSkinCareIntro.value.equals(target)) {
                    ret = abTestSkinCareIntro;
                    break;
                }
            }
            return ret;
        }

        public String getValue() { return value; }
    }

    /**
     * Whether one-to-one logging is on; each name is the string the remote config holds.
     */
    public enum OneToOneLog {
        ENABLE("enable"),
        DISABLE("disable"),
        UNDEFINED("undefined");

        private final String mName;

        OneToOneLog(String name) {
            mName = name;
        }

        public String getName() {
            return mName;
        }

        /**
         * Unlike ABTestSkinCareIntro.fromValue, an unknown or null name falls back to ENABLE
         * rather than UNDEFINED. The loop has no break, but the names are distinct, so at most one
         * matches. Only the exact string "undefined" yields UNDEFINED.
         */
        public static OneToOneLog fromName(final String target) {
            OneToOneLog ret = getDefault();
            for (OneToOneLog oneToOneLog : values()) {
                if (oneToOneLog.getName().equals(target)) {
                    ret = oneToOneLog;
                }
            }
            return ret;
        }

        public static OneToOneLog getDefault() {
            return ENABLE;
        }
    }

    /**
     * Gson target for one entry of the A_low_end_device_list JSON array; the JSON keys match the
     * field names.
     */
    @Gsonlizable
    public static class LowEndDevice {
        public String manufacturer;
        public String model;

        @Override
        public String toString() {
            return "LowEndDevice manufacturer: " + manufacturer + ", model: " + model;
        }
    }

    @Gsonlizable
    public static class HuaweiDevice {
        public String manufacturer;
        public String model;
        /**
         * The JSON key is valid_os_ver; when the key is absent, Gson leaves the int at 0.
         */
        @SerializedName("valid_os_ver")
        public int validOSVer;

        @Override
        public String toString() {
            return "HuaweiDevice manufacturer: " + manufacturer + ", model: " + model + ", validOSVer: " + validOSVer;
        }
    }

    /**
     * Behavior values logged for a large-photo export: where the export ran, and whether it
     * succeeded.
     */
    public enum ExportLargePhotoInService {
        IN_SERVICE("in_service"),
        IN_SERVICE_SUCCESS("in_service_success"),
        IN_APP("in_app"),
        IN_APP_SUCCESS("in_app_success");

        ExportLargePhotoInService(final String value) {
            this.value = value;
        }

        private final String value;

        /** The experiment's decision as last read by refresh. */
        private static volatile boolean enabled;

        /** Reads the experiment state again (test settings, then the remote flag). */
        public static void refresh() {
            enabled = shouldExportLargePhotoInService();
        }

        public final boolean isSuccess() {
            return this == IN_SERVICE_SUCCESS || this == IN_APP_SUCCESS;
        }

        /*
         * Logs the export behavior, plus a success event for the successful values.
         */
        public void logEvent() {
            Bundle bundle = new Bundle();
            bundle.putString("behavior", value);
            AnalyticsHelper.logEvent(Globals.getInstance(), "export_large_photo", bundle);

            if (isSuccess()) {
                AnalyticsHelper.logEvent(Globals.getInstance(), "export_large_photo_success", new Bundle());
            }
        }

        /**
         * A separate start event, sent with no parameters and not tied to any enum value.
         */
        public static void logStart() {
            AnalyticsHelper.logEvent(Globals.getInstance(), "export_large_photo_start", new Bundle());
        }
    }

    /**
     * Parses a comma-separated config string, for example "5,10,30" into [5, 10, 30]. An empty or
     * missing value returns the immutable empty list, while a non-empty value returns a new
     * mutable ArrayList. Each piece goes straight to Integer.parseInt, so the value must hold
     * plain integers with no spaces or empty pieces; otherwise a NumberFormatException reaches the
     * caller.
     */
    @NonNull public static List<Integer> getIntegerList(@NonNull final String key) {
        List<Integer> resultList = new ArrayList<>();
        String jsonString = AnalyticsHelper.getRemoteConfigString(PfCommons.isDebuggable(), R.xml.remote_config_defaults, key, "");
        if (TextUtils.isEmpty(jsonString)) {
            return Collections.emptyList();
        }
        String[] resultArray = jsonString.split(",");
        for (String result : resultArray) {
            resultList.add(Integer.parseInt(result));
        }
        Log.debug("ABTestController", "get key:" + key + ", value:" + resultList);
        return resultList;
    }

    /**
     * Connection and read timeouts come from separate keys but follow the same comma rules.
     */
    @NonNull public static List<Integer> getDownloadConnectionTimeouts() {
        return getIntegerList("A_download_connection_timeout");
    }

    @NonNull public static List<Integer> getDownloadReadTimeouts() {
        return getIntegerList("A_download_read_timeout");
    }

    @NonNull
    public static List<LowEndDevice> getLowEndDeviceList() {
        // Parses the JSON array into LowEndDevice entries and wraps the result read-only. Any
        // Throwable, such as malformed JSON, is logged and turned into an empty list. An empty
        // config string makes Gson return null, which unmodifiableList rejects with a
        // NullPointerException, so that case also ends in the empty list.
        try {
            return Collections.unmodifiableList(new GsonBuilder()
                .create()
                .<List<LowEndDevice>>fromJson(AnalyticsHelper.getRemoteConfigString(PfCommons.isDebuggable(), R.xml.remote_config_defaults, "A_low_end_device_list", ""), new TypeToken<List<LowEndDevice>>() {}.getType()));
        } catch (Throwable e) {
            Log.errorThrowable("ABTestController", "", e);
        }
        return Collections.emptyList();
    }

    @NonNull
    public static String getNotSupportFeatureList() {
        try {
            // Returned as the raw config string, with no parsing or splitting.
            String notSupportFeatureList = AnalyticsHelper.getRemoteConfigString(PfCommons.isDebuggable(), R.xml.remote_config_defaults, "A_not_support_feature_list", "");
            return notSupportFeatureList;
        } catch (Throwable e) {
            Log.errorThrowable("ABTestController", "", e);
        }
        return "";
    }

    @NonNull
    public static List<HuaweiDevice> getHuaweiDeviceList() {
        // Same parsing and fallbacks as getLowEndDeviceList, here with HuaweiDevice entries from
        // A_huawei_device_list.
        try {
            return Collections.unmodifiableList(new GsonBuilder()
                .create()
                .<List<HuaweiDevice>>fromJson(AnalyticsHelper.getRemoteConfigString(PfCommons.isDebuggable(), R.xml.remote_config_defaults, "A_huawei_device_list", ""), new TypeToken<List<HuaweiDevice>>() {}.getType()));
        } catch (Throwable e) {
            Log.errorThrowable("ABTestController", "", e);
        }
        return Collections.emptyList();
    }

    @NonNull
    public static OneToOneLog getOneToOneLog() {
        // The default passed to the config read is "enable", so a missing key yields ENABLE.
        OneToOneLog oneToOneLog = OneToOneLog.fromName(AnalyticsHelper
            .getRemoteConfigString(PfCommons.isDebuggable(), R.xml.remote_config_defaults, "A_one_to_one_log", OneToOneLog.ENABLE.getName()));
        Log.debug("ABTestController", "OneToOneLog: " + oneToOneLog.getName());
        // The config may literally hold "undefined"; that case is mapped to ENABLE as well, so
        // callers only ever get ENABLE or DISABLE.
        return oneToOneLog != OneToOneLog.UNDEFINED ? oneToOneLog : OneToOneLog.getDefault();
    }

    @NonNull
    public static PfWorkManager.PingConfig getWorkerPingConfig(@NonNull final PfWorkManager.DataType dataType) {
        Gson gson = new GsonBuilder().create();
        // Each data type reads its own JSON key into a PingConfig. A type with no case gets a
        // default-constructed PingConfig without reading remote config. A new Gson is built on
        // every call.
        switch (dataType) {
        case NOTIFICATION:
            return gson.fromJson(AnalyticsHelper.getRemoteConfigString(PfCommons.isDebuggable(), R.xml.remote_config_defaults, "A_worker_ping_notification", ""), PfWorkManager.PingConfig.class);
        case LOCATION:
            return gson.fromJson(AnalyticsHelper.getRemoteConfigString(PfCommons.isDebuggable(), R.xml.remote_config_defaults, "A_worker_ping_location", ""),  PfWorkManager.PingConfig.class);
        case FLUSH:
            return gson.fromJson(AnalyticsHelper.getRemoteConfigString(PfCommons.isDebuggable(), R.xml.remote_config_defaults, "A_worker_ping_flush", ""), PfWorkManager.PingConfig.class);
        case LIVE:
            return gson.fromJson(AnalyticsHelper.getRemoteConfigString(PfCommons.isDebuggable(), R.xml.remote_config_defaults, "A_worker_ping_live", ""), PfWorkManager.PingConfig.class);
        default:
            return new PfWorkManager.PingConfig();
        }
    }

    /**
     * Static and not persisted: the SkinCareIntroLog is submitted at most once while this stays
     * true, and it starts false again only in a new process or after an explicit write.
     */
    public static boolean introShown = false;
    /**
     * Reads the skin care intro test group from the remote config.
     *
     * @return if the skin care intro should be shown or not
     */
    public static boolean applySkinCareIntro() {
        final ABTestSkinCareIntro type = ABTestSkinCareIntro.fromValue(
            AnalyticsHelper.getRemoteConfigString( PfCommons.isDebuggable(), R.xml.remote_config_defaults, "A_abtest_skincare_intro", ABTestSkinCareIntro.UNDEFINED.getValue()));
        // Only YES enables the intro; NO and UNDEFINED, including a missing key, both return
        // false.
        final boolean enable = type == ABTestSkinCareIntro.YES;
        Log.debug("ABTestController", "ABTestSkinCareIntro: " + type.getValue() + ", enable: " + enable);
        ABTestSkinCareIntro localType = PreferenceHelper.getAbTestSkinCareIntro();
        // store and report a defined type when none is stored yet or it changed
        if (!PreferenceHelper.isAbTestSkinCareIntroEventSent() || type != localType) {
            // UNDEFINED is never stored or reported, so a missing or unknown remote value leaves
            // the stored group as it was. Example: NO is stored, its event was already sent, and
            // the remote value is now YES. The types differ, so YES is stored and
            // SKINCARE_INTRO_BEHAVIOR is logged with with_intro.
            if (type != ABTestSkinCareIntro.UNDEFINED) {
                PreferenceHelper.setAbTestSkinCareIntro(type);
                PreferenceHelper.setAbTestSkinCareIntroEventSent(true);

                final Bundle bundle = new Bundle();
                bundle.putString("behavior", type.getValue());
                AnalyticsHelper.logEvent(Globals.getInstance(), "SKINCARE_INTRO_BEHAVIOR", bundle);
            }
        }
        if (!introShown) {
            // Submission waits for a defined type, so a call that sees UNDEFINED leaves introShown
            // false and a later call can still submit.
            if (type != ABTestSkinCareIntro.UNDEFINED) {
                new TestIdLog.SkinCareIntroLog(type).submit();
                introShown = true;
            }
        }
        return enable;
    }

    /**
     * Export large photo in service.
     *
     * @return the boolean
     */
    /** The decision ExportLargePhotoInService.refresh read last. */
    public static boolean isExportLargePhotoInServiceEnabled() {
        // Stays false until refresh has run once, because the static field starts at its default.
        return ExportLargePhotoInService.enabled;
    }

    public static boolean shouldExportLargePhotoInService() {
        // Test settings take priority over remote config. The main-process setting forces false
        // and wins over everything else. Otherwise the second-process setting forces true. With
        // neither set, the A_export_large_photo_in_service flag decides, defaulting to false.
        final boolean forceExportInService = TestConfigHelper.getInstance().isSecondProcess();
        final boolean forceExportInApp = TestConfigHelper.getInstance().isMainProcess();
        return !forceExportInApp
            && (forceExportInService || AnalyticsHelper.getRemoteConfigBoolean(PfCommons.isDebuggable(), R.xml.remote_config_defaults, "A_export_large_photo_in_service", false)
        );
    }

    /**
     * low end device
     *
     * @return is Low-End Device
     */
    public static boolean isLowEndDevice() {
        // Fetches and parses the device list again on every call. A device matches only when both
        // manufacturer and model equal the Build values exactly; the first match returns true, and
        // an empty list gives false.
        List<LowEndDevice> deviceList = getLowEndDeviceList();
        for (LowEndDevice device : deviceList) {
            if (TextUtils.equals(device.manufacturer, Build.MANUFACTURER) &&
                    TextUtils.equals(device.model, Build.MODEL)) {
                return true;
            }
        }
        return false;
    }
}
