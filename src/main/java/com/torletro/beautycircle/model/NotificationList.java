package com.torletro.beautycircle.model;

import androidx.annotation.Nullable;

import com.renvivel.model.Model;

import java.util.Date;

import app.resources.AppPreferences;

/**
 * One notice of the notification list (of a type: "you", "friend"): who did what, about which
 * post, and when. The time the user last read each type is kept on the device.
 */
public class NotificationList extends Model {
    private static final String KEY_LAST_READ = "NotificationLastRead_";

    public Long id;
    public String notifyType;
    public String type;
    public Long senderId;
    public String senderName;
    public String senderAvatar;
    public Long postId;
    public String message;
    public Date createdTime;

    /** When the user last read the notices of type (ms), null before the first time. */
    @Nullable
    public static Long getLastReadTime(String type) {
        long time = AppPreferences.getInstance().getLong(KEY_LAST_READ + type, -1L);
        return time < 0 ? null : time;
    }

    public static void setLastReadTime(String type, long time) {
        AppPreferences.getInstance().setLong(KEY_LAST_READ + type, time);
    }
}
