package app.content;

import android.content.pm.PackageManager;

import app.appinfo.PfCommons;

import java.util.Calendar;

/**
 * Time-window and store checks the app's gates share.
 */
public final class AppGuard {
    private static final String PLAY_STORE_PACKAGE = "com.android.vending";

    /** Init's FAQ part said the help row offers the FAQ only (no feedback); false until init answers. */
    private static volatile boolean faqOnly;

    private AppGuard() {
    }

    public static boolean isFaqOnly() {
        return faqOnly;
    }

    public static void setFaqOnly(boolean faqOnly) {
        AppGuard.faqOnly = faqOnly;
    }

    /**
     * Expired when the time was never set (<= 0), lies in the future, or is at least durationMillis
     * old.
     */
    public static boolean isExpired(long timeMillis, long durationMillis) {
        final long now = System.currentTimeMillis();
        return timeMillis <= 0 || now < timeMillis || now - timeMillis >= durationMillis;
    }

    /**
     * True once a new calendar day (local time) has begun since lastMillis, or when it was never
     * set.
     */
    public static boolean shouldRequestToday(long lastMillis) {
        if (lastMillis <= 0) {
            return true;
        }
        final Calendar last = Calendar.getInstance();
        last.setTimeInMillis(lastMillis);
        final Calendar now = Calendar.getInstance();
        return now.get(Calendar.YEAR) != last.get(Calendar.YEAR) || now.get(Calendar.DAY_OF_YEAR) != last.get(Calendar.DAY_OF_YEAR);
    }

    /**
     * Whether the Google Play Store app is installed.
     */
    public static boolean isGooglePlayAvailable() {
        try {
            PfCommons.getAppContext().getPackageManager().getPackageInfo(PLAY_STORE_PACKAGE, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /** Restricted mode: the business (kiosk) platform, or the app from an alternative store. */
    public static boolean isRestrictedMode(android.content.Context context) {
        return com.pf.common.android.PackageUtils.isYmk4bPlatform()
                || (com.pf.common.android.PackageUtils.isYmkPlatform() && com.pf.common.android.PackageUtils.isAltStoreBuild());
    }

    /** Beauty-advisor (business) accounts exist only on the business platform. */
    public static boolean isBusinessAccountEnabled() {
        return com.pf.common.android.PackageUtils.isYmk4bPlatform();
    }

    /** The build for the China market (its own sign-in and sharing). */
    public static boolean isChinaMarket() {
        return com.pf.common.android.PackageUtils.isChinaBuild();
    }
}
