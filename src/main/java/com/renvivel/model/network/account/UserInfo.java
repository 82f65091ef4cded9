package com.renvivel.model.network.account;

import android.net.Uri;

import androidx.annotation.Nullable;

import com.renvivel.model.Model;

import java.util.ArrayList;
import java.util.Comparator;

/** A beauty-circle user as the server describes it (the signed-in account or anyone else). */
public class UserInfo extends Model {
    /** Orders users by display name, case-insensitively, users without one last. */
    public static final Comparator<UserInfo> comparatorOfDisplayName = new Comparator<UserInfo>() {
        @Override
        public int compare(UserInfo a, UserInfo b) {
            if (a.displayName == null || b.displayName == null) {
                return a.displayName == null ? (b.displayName == null ? 0 : 1) : -1;
            }
            return a.displayName.compareToIgnoreCase(b.displayName);
        }
    };

    /** Extra facts about a brand account, kept as JSON in moreInfo. */
    public static class MoreInfo extends Model {
        public String brandType;
    }

    /** The e-mail address the user gets news at, and its state. */
    public static class SubscribeMail extends Model {
        public String email;
        public Boolean isValid;
        public Boolean isEmailVerified;
        public Boolean isPromote;
        public Boolean isNewsLetter;
    }

    /** One subscription the server knows for the account. */
    public static class CheckIAPInfo extends Model {
        public boolean subscribed;
        public boolean accountHold;
        public String orderId;
        public String productId;
    }

    public static class CheckIAPResponse extends Model {
        public ArrayList<CheckIAPInfo> results = new ArrayList<>();
    }

    public long id;
    public String uniqueId;
    public String displayName;
    public String name;
    public String email;
    public String phone;
    public String gender;
    public String birthDay;
    public String address;
    public String region;
    public String description;
    public String attribute;
    public String receiveEmail;
    public String moreInfo;
    public String userType;
    public String userSubType;
    public String starOfWeek;
    public Uri avatarUrl;
    public Uri iconUrl;
    public Boolean isFollowed;
    public Boolean isBlocked;
    public Integer followerCount;
    public Integer followingCount;
    public Integer likedTargetCount;
    public Integer circleCount;
    public Integer postCount;
    public Integer lookCount;
    public Integer photoCount;
    public Integer videoCount;
    public Integer ycpTmplCount;
    public Integer productFeatureCount;
    public ArrayList<String> eventImageList;
    public SubscribeMail subscribeMail;
    public Credit credit;

    /** moreInfo read as MoreInfo, or null when there is none. */
    @Nullable
    public MoreInfo getMoreInfo() {
        return Model.parseFromJSON(MoreInfo.class, moreInfo);
    }
}
