package com.torletro.beautycircle.utility.doserver;

import androidx.annotation.Nullable;

import com.renvivel.model.Model;
import com.pf.common.utility.PromisedTask;

import java.util.List;

/**
 * The user requests of the consultation server: a BA's customers, the BAs a user called, call
 * statistics and reviews, the gifts (coupons) handed out, and the device a user takes calls on.
 */
public final class DoNetworkUser {

    public static class Result<T> extends ResultBase<T> {
    }

    /** A user as the consultation server shows them. */
    public static class Profile extends Model {
        public Long id;
        public Long userId;
        public String uniqueId;
        public String displayName;
        public String avatar;
        public String avatarUrl;

        public Long getId() {
            return id;
        }

        public Long getUserId() {
            return userId;
        }

        public String getUniqueId() {
            return uniqueId;
        }

        public String getDisplayName() {
            return displayName;
        }

        public String getAvatar() {
            return avatar;
        }

        public String getAvatarUrl() {
            return avatarUrl;
        }
    }

    /** A customer of a BA. */
    public static class CustomerInfo extends Model {
        public Long id;
        public Long userId;
        public Profile userInfo;
        public Long lastCallTime;

        public Long getId() {
            return id;
        }

        public Long getUserId() {
            return userId;
        }

        public Profile getUserInfo() {
            return userInfo;
        }

        /** The customer's profile (getUserInfo under the name the customer list reads). */
        public Profile getProfile() {
            return userInfo;
        }

        public Long getLastCallTime() {
            return lastCallTime;
        }
    }

    /** A BA a user called. */
    public static class BAInfo extends Model {
        public Long id;
        public Profile userInfo;
        public DoNetworkBrand.Info brandInfo;
        public boolean isOnline;

        public Long getId() {
            return id;
        }

        public Profile getUserInfo() {
            return userInfo;
        }

        public DoNetworkBrand.Info getBrandInfo() {
            return brandInfo;
        }

        public boolean isOnline() {
            return isOnline;
        }
    }

    /** A user's calls. */
    public static class Stats extends Model {
        public Long callCount;
        public Long callLength;
        public Long ratingTotal;
        public Long ratingCount;

        public Long getCallCount() {
            return callCount;
        }

        public Long getCallLength() {
            return callLength;
        }

        public Long getRatingTotal() {
            return ratingTotal;
        }

        public Long getRatingCount() {
            return ratingCount;
        }
    }

    /** What a gift is. */
    public static class GiftInfo extends Model {
        public String name;
        public String description;
        public String imageUrl;
        public String type;
        public String on;
        public String title;
        public long amount;
        public long calledLength;

        public String getName() {
            return name;
        }

        public String getTitle() {
            return title;
        }

        /** How much the gift gives (points). */
        public long getAmount() {
            return amount;
        }

        /** The call length (ms) from which the gift can be claimed. */
        public long getCalledLength() {
            return calledLength;
        }

        public String getDescription() {
            return description;
        }

        public String getImageUrl() {
            return imageUrl;
        }

        public String getType() {
            return type;
        }

        public String getOn() {
            return on;
        }
    }

    /** When a gift group is handed out (its type and the moment). */
    public static class Trigger extends Model {
        public String type;
        public String on;

        public String getType() {
            return type;
        }

        public String getOn() {
            return on;
        }
    }

    /** What a gift needs (how many consultations entered). */
    public static class Condition extends Model {
        public Integer enterTimes;

        public Integer getEnterTimes() {
            return enterTimes;
        }
    }

    /** A group of gifts handed out at one moment. */
    public static class GiftGroup extends Model {
        public Long id;
        public Long groupId;
        public GiftInfo info;
        public Trigger trigger;

        public Long getId() {
            return id;
        }

        public Long getGroupId() {
            return groupId;
        }

        public GiftInfo getInfo() {
            return info;
        }

        public Trigger getTrigger() {
            return trigger;
        }
    }

    /** One gift of a group, as the user may claim it. */
    public static class GiftDetail extends Model {
        public Long id;
        public GiftInfo info;
        public Condition condition;
        public boolean isReceived;
        public boolean isClaimed;

        public Long getId() {
            return id;
        }

        public GiftInfo getInfo() {
            return info;
        }

        public Condition getCondition() {
            return condition;
        }

        public boolean isReceived() {
            return isReceived;
        }

        public boolean isClaimed() {
            return isClaimed;
        }
    }

    private DoNetworkUser() {
    }

    /** The customers who called the BA, a page (after lastId) at a time. */
    public static PromisedTask<?, ?, Result<List<CustomerInfo>>> listCustomers(long baId, int limit, @Nullable Long lastId, boolean fromServer) {
        return DoNetworkManager.call("listCustomers", false, request -> {
            request.addParam("baId", baId);
            request.addParam("limit", limit);
            request.addParam("lastId", lastId);
            request.addParam("refresh", fromServer);
        }, ResultBase.list(Result<List<CustomerInfo>>::new, CustomerInfo.class));
    }

    /** The BAs the signed-in user (token) called, a page at a time. */
    public static PromisedTask<?, ?, Result<List<BAInfo>>> listCalledBA(String token, int limit, @Nullable Long lastId, boolean fromServer) {
        return DoNetworkManager.call("listCalledBA", false, request -> {
            request.addParam("token", token);
            request.addParam("limit", limit);
            request.addParam("lastId", lastId);
            request.addParam("refresh", fromServer);
        }, ResultBase.list(Result<List<BAInfo>>::new, BAInfo.class));
    }

    /** The BAs the user called, a page at a time. */
    public static PromisedTask<?, ?, Result<List<BAInfo>>> listCalledBA(long userId, int limit, @Nullable Long lastId, boolean fromServer) {
        return DoNetworkManager.call("listCalledBA", false, request -> {
            request.addParam("userId", userId);
            request.addParam("limit", limit);
            request.addParam("lastId", lastId);
            request.addParam("refresh", fromServer);
        }, ResultBase.list(Result<List<BAInfo>>::new, BAInfo.class));
    }

    /** The user's call statistics (calls, minutes, rating). */
    public static PromisedTask<?, ?, Result<Stats>> getStats(long userId) {
        return DoNetworkManager.call("getStats", false, request -> request.addParam("userId", userId),
                ResultBase.one(Result<Stats>::new, Stats.class));
    }

    /** The reviews customers left for the BA (user). */
    public static PromisedTask<?, ?, Result<List<String>>> getCustomerReviews(@Nullable Long userId) {
        return DoNetworkManager.call("getCustomerReviews", false, request -> request.addParam("userId", userId),
                ResultBase.list(Result<List<String>>::new, String.class));
    }

    /** The groups of gifts the consultation offers. */
    public static PromisedTask<?, ?, Result<List<GiftGroup>>> listGiftGroup() {
        return DoNetworkManager.call("listGiftGroup", false, request -> {
        }, ResultBase.list(Result<List<GiftGroup>>::new, GiftGroup.class));
    }

    /** The gifts of a group, as the user may claim them. */
    public static PromisedTask<?, ?, Result<List<GiftDetail>>> getGiftDetail(long groupId, long userId) {
        return DoNetworkManager.call("getGiftDetail", false, request -> {
            request.addParam("groupId", groupId);
            request.addParam("userId", userId);
        }, ResultBase.list(Result<List<GiftDetail>>::new, GiftDetail.class));
    }

    /** The signed-in user (token) claims the gift. */
    public static PromisedTask<?, ?, Void> claimGift(String token, long giftId) {
        return DoNetworkManager.call("claimGift", true, request -> {
            request.addParam("token", token);
            request.addParam("giftId", giftId);
        }, DoNetworkManager.none());
    }

    /** The device (its push token) the signed-in user (token) takes calls and reminders on. */
    public static PromisedTask<?, ?, Void> updateDevice(String token, String pushToken) {
        return DoNetworkManager.call("updateDevice", true, request -> {
            request.addParam("token", token);
            request.addParam("pushToken", pushToken);
        }, DoNetworkManager.none());
    }
}
