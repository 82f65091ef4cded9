/*
 * Singleton preferences store named "LocationPreferences" holding three long counters. Each
 * counter has a getter that reads 0 when unset and a reset that writes 0.
 */
package app.preferences;

import app.util.PreferencesWrapper;

public final class LocationPreferences extends PreferencesWrapper {
    private static final String SHOW_LOCATION_PROMOTION_COUNT = "SHOW_LOCATION_PROMOTION_COUNT";
    private static final String SHOW_LOCATION_TUTORIAL_COUNT = "SHOW_LOCATION_TUTORIAL_COUNT";
    private static final String SHOW_SHARE_PHOTO_DIALOG_COUNT = "SHOW_SHARE_PHOTO_DIALOG_COUNT";

    /**
     * Private so the only instance is the one InstanceHolder creates.
     */
    private LocationPreferences() {
        super("LocationPreferences");
    }

    public static LocationPreferences getInstance() {
        return InstanceHolder.getInstance();
    }

    public void resetLocationTutorialCount() {
        setLong(SHOW_LOCATION_TUTORIAL_COUNT, 0);
    }

    public long getLocationTutorialCount() {
        return getLong(SHOW_LOCATION_TUTORIAL_COUNT, 0);
    }

    public void resetSharePhotoDialogCount() {
        setLong(SHOW_SHARE_PHOTO_DIALOG_COUNT, 0);
    }

    public long getSharePhotoDialogCount() {
        return getLong(SHOW_SHARE_PHOTO_DIALOG_COUNT, 0);
    }

    public void resetLocationPromotionCount() {
        setLong(SHOW_LOCATION_PROMOTION_COUNT, 0);
    }

    public long getLocationPromotionCount() {
        return getLong(SHOW_LOCATION_PROMOTION_COUNT, 0);
    }

    /**
     * Holder idiom: INSTANCE is built on first access to this class through getInstance.
     */
    public static final class InstanceHolder {
        public static final LocationPreferences INSTANCE = new LocationPreferences();

        public static LocationPreferences getInstance() {
            return INSTANCE;
        }
    }
}
