package com.torletro.youcammakeup.kernelctrl.networktaskmanager;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.provider.Settings;
import android.util.DisplayMetrics;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.Globals;

import java.util.Locale;
import java.util.TimeZone;
import java.util.UUID;

/**
 * The values the app tells its servers about itself and the device: app and content versions,
 * language, time zone, device and screen.
 */
public final class Value {
    public static final String MODEL = Build.MODEL;
    public static final String VENDOR = Build.MANUFACTURER;
    public static final String DEVICE_MODEL = Build.MANUFACTURER + " " + Build.MODEL;
    public static final String PLATFORM = "Android";
    public static final String APP_VERSION = "62.0";

    public static final String PREFS = "network_value";
    public static final String KEY_PHONE_ID = "phone_id";

    /**
     * Versions of the content formats this build reads; newer content is refused.
     */
    public static final class SupportedVersion {
        public static final String MAKEUP_COLLECTION = "4.0";
        public static final String BACKGROUND = "1.0";
        public static final String EFFECT_PACK = "1.0";
    }

    /**
     * Versions of content this build asks for.
     */
    public static final class ContentVersion {
        public static final String value = "8.0";
        public static final String CATEGORY = "1.0";
        public static final String MAKEUP_COLLECTION = SupportedVersion.MAKEUP_COLLECTION;
    }

    public static final class VersionType {
        public static final String MAKEUP_COLLECTION = "makeup_collection";
    }

    public static final class Versions {
        public static final String collectionVersion = SupportedVersion.MAKEUP_COLLECTION;
    }

    public static final class AppInfo {
        public static final String APP_INFO_MAKEUP_COLLECTION_VER = SupportedVersion.MAKEUP_COLLECTION;
    }

    public static final class Cosmetic {
        public static final String VERSION = "1.0";
    }

    public static String getAppVersion() {
        return APP_VERSION;
    }

    public static String getPlatform() {
        return PLATFORM;
    }

    /**
     * The device language with its region, e.g. "en_US".
     */
    public static String getLanguage() {
        Locale locale = Locale.getDefault();
        return locale.getCountry().isEmpty() ? locale.getLanguage() : locale.getLanguage() + "_" + locale.getCountry();
    }

    public static String getLocale() {
        return getLanguage();
    }

    /**
     * The language alone, e.g. "en".
     */
    public static String getLanguageCode() {
        return Locale.getDefault().getLanguage();
    }

    public static String getTimeZone() {
        return TimeZone.getDefault().getID();
    }

    /**
     * An id for this install, made on first use and kept in the app's preferences.
     */
    public static synchronized String getPhoneId() {
        SharedPreferences prefs = Globals.getAppContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String id = prefs.getString(KEY_PHONE_ID, null);
        if (id == null) {
            id = generateId();
            prefs.edit().putString(KEY_PHONE_ID, id).apply();
        }
        return id;
    }

    public static String generateId() {
        return UUID.randomUUID().toString();
    }

    /**
     * Width x height in pixels, e.g. "1080x1920".
     */
    public static String getScreenResolution(Context context) {
        DisplayMetrics m = context.getResources().getDisplayMetrics();
        return Math.min(m.widthPixels, m.heightPixels) + "x" + Math.max(m.widthPixels, m.heightPixels);
    }

    /**
     * The screen density in dots per inch.
     */
    public static String getResolution(Context context) {
        return String.valueOf(context.getResources().getDisplayMetrics().densityDpi);
    }

    public static String getHardwareId(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null ? "" : id;
    }
}
