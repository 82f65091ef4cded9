/*
 * Keeps subscription-promotion state in one preferences store: a new-user skip flag, the times of
 * the last promotion and the last subscription-page entry, and a photo-picker page flag with its
 * last check time. canEnterSubscriptionPage reads the entry time that
 * updatePreviousEnterSubscriptionPageTime writes. The reset methods store 0, which is also every
 * time getter's default, so a reset reads the same as never set.
 */
package app.preferences;

import java.util.concurrent.TimeUnit;

import app.content.AppGuard;
import app.util.PreferencesWrapper;

public final class SubscriptionPrefs {
    /**
     * Backs every accessor here; one fixed store name, so all keys share a single file.
     */
    public static final PreferencesWrapper preferences = new PreferencesWrapper("PROMOTE_SUBSCRIPTION_PREFERENCE");

    public static final class SubscriptionConstants {
        /**
         * 86,400,000 ms, the span canEnterSubscriptionPage passes to AppGuard.isExpired.
         */
        public static final long ONE_DAY_MILLIS = TimeUnit.DAYS.toMillis(1L);
    }

    private static final class Key {

        static final String SKIP_PROMOTE_SUBSCRIBE_FOR_NEW_USER = "SKIP_PROMOTE_SUBSCRIBE_FOR_NEW_USER";
        static final String PREVIOUS_PROMOTE_SUBSCRIBE_TIME = "PREVIOUS_PROMOTE_SUBSCRIBE_TIME";
        static final String PREVIOUS_ENTER_SUBSCRIPTION_PAGE_TIME = "PREVIOUS_ENTER_SUBSCRIPTION_PAGE_TIME";
        static final String SHOW_PHOTO_PICKER_SUBSCRIPTION_PAGE = "SHOW_PHOTO_PICKER_SUBSCRIPTION_PAGE";
        static final String LAST_PHOTO_PICKER_CHECK_TIME = "LAST_PHOTO_PICKER_CHECK_TIME";

    }

    /**
     * Defaults to true, so skipping holds until false is written.
     */
    public static boolean isSkipPromoteSubscribeForNewUser() {
        return preferences.getBoolean(Key.SKIP_PROMOTE_SUBSCRIBE_FOR_NEW_USER, true);
    }

    public static void setSkipPromoteSubscribeForNewUser(boolean skip) {
        preferences.setBoolean(Key.SKIP_PROMOTE_SUBSCRIBE_FOR_NEW_USER, skip);
    }

    public static long getPreviousPromoteSubscribeTime() {
        return preferences.getLong(Key.PREVIOUS_PROMOTE_SUBSCRIBE_TIME, 0L);
    }

    public static void updatePreviousPromoteSubscribeTime() {
        preferences.setLong(Key.PREVIOUS_PROMOTE_SUBSCRIBE_TIME, System.currentTimeMillis());
    }

    /**
     * A stored 0 means no entry was recorded and allows entry at once. Otherwise the current time
     * must be strictly later than the stored time and AppGuard.isExpired must accept the stored
     * time with the one-day span. A stored time in the future, such as after the clock is set
     * back, gives false.
     */
    public static boolean canEnterSubscriptionPage() {
        long previousTimeMillis = preferences.getLong(Key.PREVIOUS_ENTER_SUBSCRIPTION_PAGE_TIME, 0L);
        long nowTimeMillis = System.currentTimeMillis();
        if (previousTimeMillis == 0L) {
            return true;
        }
        return nowTimeMillis > previousTimeMillis && AppGuard.isExpired(previousTimeMillis, SubscriptionConstants.ONE_DAY_MILLIS);
    }

    public static void updatePreviousEnterSubscriptionPageTime() {
        preferences.setLong(Key.PREVIOUS_ENTER_SUBSCRIPTION_PAGE_TIME, System.currentTimeMillis());
    }

    /**
     * Zeroes both promotion timestamps; the flags and the photo-picker check time stay as they
     * are.
     */
    public static void resetSubscriptionTimes() {
        preferences.setLong(Key.PREVIOUS_PROMOTE_SUBSCRIBE_TIME, 0L);
        preferences.setLong(Key.PREVIOUS_ENTER_SUBSCRIPTION_PAGE_TIME, 0L);
    }

    /** The subscription promotion counts as never shown, so it may show again at once (developer screen). */
    public static void resetPromoteBannerDisplayTime() {
        preferences.setLong(Key.PREVIOUS_PROMOTE_SUBSCRIBE_TIME, 0L);
    }

    /**
     * Defaults to true, so the photo-picker page counts as enabled until disabled.
     */
    public static boolean isShowPhotoPickerSubscriptionPage() {
        return preferences.getBoolean(Key.SHOW_PHOTO_PICKER_SUBSCRIPTION_PAGE, true);
    }

    public static void enablePhotoPickerSubscriptionPage() {
        preferences.setBoolean(Key.SHOW_PHOTO_PICKER_SUBSCRIPTION_PAGE, true);
    }

    public static void disablePhotoPickerSubscriptionPage() {
        preferences.setBoolean(Key.SHOW_PHOTO_PICKER_SUBSCRIPTION_PAGE, false);
    }

    public static void updateLastPhotoPickerCheckTime() {
        preferences.setLong(Key.LAST_PHOTO_PICKER_CHECK_TIME, System.currentTimeMillis());
    }

    /**
     * 0 when never recorded or after resetPhotoPickerCheckTime.
     */
    public static long getLastPhotoPickerCheckTime() {
        return preferences.getLong(Key.LAST_PHOTO_PICKER_CHECK_TIME, 0L);
    }

    public static void resetPhotoPickerCheckTime() {
        preferences.setLong(Key.LAST_PHOTO_PICKER_CHECK_TIME, 0L);
    }
}
