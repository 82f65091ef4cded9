/*
 * Answers fixed questions about this build and looks up installed packages. The platform,
 * distribution and purchase answers are constants, and many methods are aliases that forward to
 * one base method, so changing a base method's value changes all of its aliases with it. Only
 * isDebugBuild and isDebuggable read the running app's state. The package lookups all go through
 * packageInfo, which turns a missing context, an empty name or an unknown package into null.
 * launchApp and openStorePage start activities and report false, rather than throwing, when no
 * activity can handle the intent.
 */
package com.pf.common.android;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.common.base.Strings;
import com.pf.common.utility.Log;

import app.appinfo.PfCommons;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.R;

/**
 * What this build is (the YouCam Makeup app, from the Play store, with in-app purchase) and
 * questions about installed packages.
 */
public final class PackageUtils {

    /**
     * Log tag for the warnings written by launchApp and openStorePage.
     */
    private static final String TAG = "PackageUtils";

    public static final String YMK_PACKAGE = "com.renvivel.youcammakeup";
    public static final String YCP_PACKAGE = "com.renvivel.youperfect";
    public static final String YCVB_PACKAGE = "com.youcam.videoeditor.reface.makeup";

    /** The notification channels the app posts to. */
    public enum NotificationChannelConfig {
        /**
         * The only channel: its id string, the string resource for its user-visible name, and
         * NotificationManager's default importance level.
         */
        DEFAULT("Channel_Default", R.string.notification_channel_default, NotificationManager.IMPORTANCE_DEFAULT);

        public final String id;
        public final int nameResId;
        public final int importance;

        NotificationChannelConfig(String id, int nameResId, int importance) {
            this.id = id;
            this.nameResId = nameResId;
            this.importance = importance;
        }
    }

    private PackageUtils() {
    }

    // --- the platform: this is the consumer makeup app ---

    public static boolean isYmkPlatform() {
        return true;
    }

    /**
     * Alias for isYmkPlatform, like isMainApp and isMainAppPackage below, and all of them follow
     * its value.
     */
    public static boolean isYMKPlatform() {
        return isYmkPlatform();
    }

    public static boolean isMainApp() {
        return isYmkPlatform();
    }

    public static boolean isMainAppPackage() {
        return isYmkPlatform();
    }

    /** The business (consultation kiosk) edition. */
    public static boolean isYmk4bPlatform() {
        return false;
    }

    public static boolean isBusinessBuild() {
        return isYmk4bPlatform();
    }

    public static boolean isBusiness() {
        return isYmk4bPlatform();
    }

    public static boolean isBusinessVersion() {
        return isYmk4bPlatform();
    }

    public static boolean isYcpPlatform() {
        return false;
    }

    public static boolean isCompanionApp() {
        return false;
    }

    public static boolean isEmbedded() {
        return false;
    }

    public static boolean isLite() {
        return false;
    }

    public static boolean isCustomPackage() {
        return false;
    }

    // --- the distribution: the Play store build, not the China or other-store ones ---

    public static boolean isPlayStoreBuild() {
        return true;
    }

    public static boolean isOfficialBuild() {
        return isPlayStoreBuild();
    }

    public static boolean isAltStoreBuild() {
        return false;
    }

    public static boolean isAlternateBuild() {
        return isAltStoreBuild();
    }

    public static boolean isChinaBuild() {
        return false;
    }

    public static boolean isChinaPackage() {
        return isChinaBuild();
    }

    public static boolean isRestrictedBuild() {
        return false;
    }

    public static boolean isRestricted() {
        return isRestrictedBuild();
    }

    public static boolean isBetaBuild() {
        return false;
    }

    /**
     * The context is ignored, so the answer is the same constant as the no-argument form.
     */
    public static boolean isBetaBuild(Context context) {
        return isBetaBuild();
    }

    /**
     * Reads the debuggable state through PfCommons, whereas isDebuggable below checks the given
     * context's ApplicationInfo directly.
     */
    public static boolean isDebugBuild() {
        return PfCommons.isDebuggable();
    }

    /**
     * Tests the FLAG_DEBUGGABLE bit of the application flags, and a null context gives false
     * instead of throwing.
     */
    public static boolean isDebuggable(@Nullable Context context) {
        return context != null && (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    // --- purchase: a free app that sells subscriptions in the app ---

    public static boolean isIapSupported() {
        return true;
    }

    public static boolean isIapEnabled() {
        return isIapSupported();
    }

    /**
     * The negation of isIapSupported, so it is false while that returns true.
     */
    public static boolean isIapDisabled() {
        return !isIapSupported();
    }

    public static boolean isTrialDisabled() {
        return false;
    }

    public static boolean isFreeBuild() {
        return true;
    }

    /**
     * Derived by negating isFreeBuild, so it is false while that returns true.
     */
    public static boolean isFullVersion() {
        return !isFreeBuild();
    }

    public static boolean isWebStoreEnabled() {
        return false;
    }

    public static boolean isAdCloseButtonDisabled() {
        return false;
    }

    public static boolean isTryLookSupported() {
        return true;
    }

    public static boolean isPromoteYcv2() {
        return false;
    }

    // --- names ---

    public static String getOwnPackageName() {
        return PfCommons.getAppContext().getPackageName();
    }

    public static String getPackageName() {
        return getOwnPackageName();
    }

    /** The scheme of the app's own action URLs ("ymk://..."). */
    public static String getPlatformSlug() {
        return "ymk";
    }

    public static String getPlatformCode() {
        return "YMK";
    }

    public static String getYmkPackage() {
        return YMK_PACKAGE;
    }

    public static String getYcpPackageName() {
        return YCP_PACKAGE;
    }

    public static String ycpPackage() {
        return YCP_PACKAGE;
    }

    public static String getYcvbPackage() {
        return YCVB_PACKAGE;
    }

    public static String ycvbPackage() {
        return YCVB_PACKAGE;
    }

    // --- installed packages ---

    @Nullable
    private static PackageInfo packageInfo(@Nullable Context context, @Nullable String packageName) {
        // A null context or a null or empty name returns null before the PackageManager is asked,
        // so callers see the same result as for an uninstalled package.
        if (context == null || TextUtils.isEmpty(packageName)) return null;
        try {
            // Flags 0 asks for the basic package record only; an unknown package throws
            // NameNotFoundException, which is mapped to null below.
            return context.getPackageManager().getPackageInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    public static boolean isInstalled(@Nullable Context context, @Nullable String packageName) {
        return packageInfo(context, packageName) != null;
    }

    public static boolean isPackageInstalled(@Nullable Context context, @Nullable String packageName) {
        return isInstalled(context, packageName);
    }

    /** Installed and not disabled by the user. */
    public static boolean isPackageEnabled(@Nullable Context context, @Nullable String packageName) {
        final PackageInfo info = packageInfo(context, packageName);
        // applicationInfo is checked for null before enabled is read, so a record without it
        // counts as not enabled.
        return info != null && info.applicationInfo != null && info.applicationInfo.enabled;
    }

    /** The versionName of Google Play services, or "" when it is missing. */
    public static String getPlayServiceVersion() {
        final PackageInfo info = packageInfo(PfCommons.getAppContext(), "com.google.android.gms");
        // A null versionName also becomes the empty string, so callers can append the result
        // without a null check.
        return info != null && info.versionName != null ? info.versionName : "";
    }

    /** The versionName of the system WebView, or "" when it is missing. */
    public static String getWebViewVersion() {
        final PackageInfo info = packageInfo(PfCommons.getAppContext(), "com.google.android.webview");
        return info != null && info.versionName != null ? info.versionName : "";
    }

    /** Starts the package's launcher activity; false if it is not installed or has none. */
    public static boolean launchApp(@NonNull Activity activity, @NonNull String packageName) {
        // This is null when the package is not installed or declares no launcher activity, which
        // gives the first false case.
        final Intent intent = activity.getPackageManager().getLaunchIntentForPackage(packageName);
        if (intent == null) return false;
        try {
            activity.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException e) {
            // The intent resolved but startActivity still failed, so the failure is logged and
            // reported as false.
            Log.warnThrowable(TAG, "launchApp " + packageName, e);
            return false;
        }
    }

    /**
     * Opens the store page of packageName, with source and medium as the install referrer when
     * given; falls back to the web page when no store app takes it. False if nothing could open it.
     */
    public static boolean openStorePage(@NonNull Activity activity, @NonNull String packageName, @Nullable String source, @Nullable String medium) {
        String query = "id=" + packageName;
        // The referrer is added when either value is non-empty, and a missing one becomes an empty
        // value rather than the text null.
        if (!TextUtils.isEmpty(source) || !TextUtils.isEmpty(medium)) {
            // Uri.encode escapes the inner & and = so the referrer stays one parameter of the
            // outer query. For example, packageName a.b, source app and medium null give
            // id=a.b&referrer=utm_source%3Dapp%26utm_medium%3D.
            query += "&referrer=" + Uri.encode("utm_source=" + Strings.nullToEmpty(source) + "&utm_medium=" + Strings.nullToEmpty(medium));
        }
        // Tries the store app's market scheme first and falls back to the https page in a browser.
        // The first base that starts returns true, so the second is used only when the first finds
        // no activity.
        for (String base : new String[]{"market://details?", "https://play.google.com/store/apps/details?"}) {
            try {
                activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(base + query)));
                return true;
            } catch (ActivityNotFoundException e) {
                // Logged without the exception, and then the loop moves on to the next base.
                Log.warn(TAG, "no activity for " + base);
            }
        }
        // Reached only when neither URL could be opened.
        return false;
    }

}
