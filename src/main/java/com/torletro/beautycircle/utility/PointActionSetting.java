/*
 * Lists the point-earning actions and their fixed settings. Each entry holds the code name used to
 * look the action up in the point cache, a server-handled flag, and whether a first-time hint
 * should be shown. Hinted actions also carry the message resource and preference key for that
 * hint.
 */
package com.torletro.beautycircle.utility;

import app.resources.StringResources;

public enum  PointActionSetting {
    /**
     * Entries without a hint use message id 0 and an empty preference key; only CreatePost,
     * LikePost, ShareToOther and FollowUser set the hint flag.
     */
    Unknown("Unknown", false, false, 0, ""),
    OpenApp("OpenApp", false, false, 0, ""),
    SavePhoto("SavePhoto", false, false, 0, ""),
    SharePhoto("SharePhoto", false, false, 0, ""),
    CreateLook("CreateLook", true, false, 0, ""),
    CreatePost("CreatePost", true, true, StringResources.bc_dialog_message_point_create, "PREF_KEY_FIRST_CREATE"),
    LikePost("LikePost", true, true, StringResources.bc_dialog_message_point_like, "PREF_KEY_FIRST_LIKE"),
    CircleInPost("CircleInPost", true, false, 0, ""),
    ShareToOther("ShareToOther", false, true, StringResources.bc_dialog_message_point_sharing,"PREF_KEY_FIRST_SHARE_POST"),
    TryLook("TryLook", true, false, 0,""),
    FollowUser("FollowUser", true, true, StringResources.bc_dialog_message_point_follow, "PREF_KEY_FIRST_FOLLOW"),
    WeekStar("WeekStar", true, false, 0, "")
    ;

    private String codeName;
    private boolean isEventServerHandle;
    private boolean isNeedShowFirstHint;
    private int messageId;
    private String prefKey;


    PointActionSetting(String codeName, boolean isEventServerHandle, boolean isNeedShowFirstHint, int messageId, String prefKey){
        this.codeName = codeName;
        this.isEventServerHandle = isEventServerHandle;
        this.isNeedShowFirstHint = isNeedShowFirstHint;
        this.messageId = messageId;
        this.prefKey = prefKey;
    }

    public int getMessageId() {
        return messageId;
    }

    public String getCodeName() {
        return codeName;
    }

    public String getPrefKey() {
        return prefKey;
    }

    public boolean isNeedShowFirstHint() {
        return isNeedShowFirstHint;
    }

}
