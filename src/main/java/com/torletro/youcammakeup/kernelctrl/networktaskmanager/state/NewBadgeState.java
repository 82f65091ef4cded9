package com.torletro.youcammakeup.kernelctrl.networktaskmanager.state;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Map;

import app.response.InitResponse;
import app.util.PreferencesWrapper;
import network.NetworkManager2;

/**
 * The "new" badges of the home screen and the settings page. For each kind of server content
 * (extras, notices, beauty tips) the server's last-modified time is kept beside the time the user
 * last looked at it; a badge shows while the server's is newer. Category badges (makeup and beauty
 * categories) work the same way per category id. Every change that can alter a badge tells the
 * network manager's listeners, which redraw them.
 */
public class NewBadgeState {
    private static final String SERVER = "SERVER_";
    private static final String VIEWED = "VIEWED_";
    private static final String UPGRADE_AVAILABLE = "UPGRADE_AVAILABLE";
    private static final String UPGRADE_SEEN = "UPGRADE_SEEN";

    /** The places a badge can show. */
    public enum BadgeItemType {
        /** The home screen's extras (looks store) tile. */
        ExtrasItem,
        /** The beauty tips entry. */
        MoreItem,
        /** The notices row of the settings page. */
        NoticeItem,
        /** The home screen's settings button: new notices or a newer app version. */
        LauncherSettingItem
    }

    /** The kinds of server content whose last-modified time decides a badge. */
    public enum BadgeDataType {
        Extra,
        BeautyTip,
        Notice
    }

    private final NetworkManager2 manager;
    private final PreferencesWrapper prefs = new PreferencesWrapper("NEW_BADGE_STATE");

    public NewBadgeState(NetworkManager2 manager) {
        this.manager = manager;
    }

    @Nullable
    private static BadgeDataType dataTypeOf(BadgeItemType item) {
        switch (item) {
            case ExtrasItem:
                return BadgeDataType.Extra;
            case MoreItem:
                return BadgeDataType.BeautyTip;
            case NoticeItem:
                return BadgeDataType.Notice;
            default:
                return null;
        }
    }

    private boolean isNew(BadgeDataType type) {
        return prefs.getLong(SERVER + type.name(), 0L) > prefs.getLong(VIEWED + type.name(), 0L);
    }

    private void markViewed(BadgeDataType type) {
        prefs.setLong(VIEWED + type.name(), prefs.getLong(SERVER + type.name(), 0L));
    }

    public boolean isNew(@NonNull BadgeItemType item) {
        if (item == BadgeItemType.LauncherSettingItem) {
            return isNew(BadgeDataType.Notice)
                    || (prefs.getBoolean(UPGRADE_AVAILABLE, false) && !prefs.getBoolean(UPGRADE_SEEN, false));
        }
        return isNew(dataTypeOf(item));
    }

    /** The user has seen what the badge announced; it stays off until the server changes again. */
    public void clearBadge(@NonNull BadgeItemType item) {
        if (item == BadgeItemType.LauncherSettingItem) {
            prefs.setBoolean(UPGRADE_SEEN, true);
        } else {
            markViewed(dataTypeOf(item));
        }
        manager.notifyListeners();
    }

    /** The server's last-modified time of one kind of content. */
    public void setLastModified(@NonNull BadgeDataType type, long lastModified) {
        prefs.setLong(SERVER + type.name(), lastModified);
        manager.notifyListeners();
    }

    /** The server's last-modified time of one kind of content and the revisions of its categories. */
    public void setCategoryLastModified(@NonNull BadgeDataType type, long lastModified, @NonNull String group,
                                        @Nullable Map<Long, Long> categoryRevisions) {
        prefs.setLong(SERVER + type.name(), lastModified);
        saveRevisions(group, categoryRevisions);
        manager.notifyListeners();
    }

    /** Records the server revision of each category of a group. */
    public void update(@NonNull String group, @Nullable Map<Long, Long> categoryRevisions) {
        saveRevisions(group, categoryRevisions);
    }

    /** Records the server revision of each category of a group and redraws the badges. */
    public void updateNewBadge(@NonNull String group, @Nullable Map<Long, Long> categoryRevisions) {
        saveRevisions(group, categoryRevisions);
        manager.notifyListeners();
    }

    /** The user opened a category: its badge stays off until its revision changes. */
    public void setViewed(@NonNull String group, long categoryId) {
        prefs.setLong(VIEWED + group + "_" + categoryId, prefs.getLong(SERVER + group + "_" + categoryId, 0L));
        manager.notifyListeners();
    }

    public boolean isNew(@NonNull String group, long categoryId) {
        return prefs.getLong(SERVER + group + "_" + categoryId, 0L) > prefs.getLong(VIEWED + group + "_" + categoryId, 0L);
    }

    /** The app start's server answer: a newer app version puts a badge on the settings button once. */
    public void updateServerValue(@Nullable InitResponse response) {
        boolean upgrade = response != null && response.upgradeInfo != null && response.upgradeInfo.hasUpgrade();
        if (upgrade != prefs.getBoolean(UPGRADE_AVAILABLE, false)) {
            prefs.setBoolean(UPGRADE_AVAILABLE, upgrade);
            prefs.setBoolean(UPGRADE_SEEN, false);
            manager.notifyListeners();
        }
    }

    private void saveRevisions(String group, @Nullable Map<Long, Long> categoryRevisions) {
        if (categoryRevisions == null) {
            return;
        }
        for (Map.Entry<Long, Long> entry : categoryRevisions.entrySet()) {
            if (entry.getKey() != null && entry.getValue() != null) {
                prefs.setLong(SERVER + group + "_" + entry.getKey(), entry.getValue());
            }
        }
    }
}
