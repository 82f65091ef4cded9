package com.renvivel.model.network.account;

import android.net.Uri;

import androidx.annotation.Nullable;

import com.renvivel.model.Model;

import java.util.ArrayList;
import java.util.Comparator;

/**
 * A community (BC) account as the account server returns it. Every field may be missing.
 */
public class UserInfo extends Model {
    /**
     * Orders users by display name, ignoring case; users without one come last.
     */
    public static final Comparator<UserInfo> comparatorOfDisplayName = new Comparator<UserInfo>() {
        @Override
        public int compare(UserInfo a, UserInfo b) {
            if (a.displayName == null || b.displayName == null) {
                return a.displayName == null ? (b.displayName == null ? 0 : 1) : -1;
            }
            return a.displayName.compareToIgnoreCase(b.displayName);
        }
    };

    public long id;
    public String uniqueId;
    public String displayName;
    public String name;
    public String description;
    public Uri avatarUrl;
    public Uri iconUrl;
    public String email;
    public String receiveEmail;
    public SubscribeMail subscribeMail;
    public String gender;
    public String birthDay;
    public String phone;
    public String address;
    public String region;
    public String attribute;
    public String userType;
    public String userSubType;
    public Integer starOfWeek;
    public Credit credit;
    public Boolean isFollowed;
    public Integer followerCount;
    public Integer followingCount;
    public Integer circleCount;
    public Integer likedTargetCount;
    public Integer productFeatureCount;
    public Integer postCount;
    public Integer lookCount;
    public Integer photoCount;
    public Integer videoCount;
    public Integer ycpTmplCount;
    public ArrayList<String> eventImageList;
    /**
     * Extra brand details, as JSON (see getMoreInfo).
     */
    public String moreInfo;

    /**
     * moreInfo parsed; null when there is none or it is not valid JSON.
     */
    @Nullable
    public MoreInfo getMoreInfo() {
        return parseFromJSON(MoreInfo.class, moreInfo);
    }

    public static class SubscribeMail extends Model {
        public Boolean isValid;
        public Boolean isEmailVerified;
        public Boolean isPromote;
        public Boolean isNewsLetter;
    }

    public static class MoreInfo extends Model {
        public String brandType;
    }
}
