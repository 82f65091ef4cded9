package com.torletro.beautycircle.utility.doserver;

import com.renvivel.model.Model;

import java.util.List;
import com.pf.common.utility.PromisedTask;

/**
 * The beauty-advisor (BA) requests of the consultation server: whether a user is a BA (and of
 * which brands), going online and offline for calls, and closing a call.
 */
public final class DoNetworkBA {

    /** A reply with one value (null when the server has none). */
    public static class Result<T> extends ResultBase<T> {
    }

    /** Whether the user is a BA: the brands they advise for, whether they take calls now, their rating. */
    public static class IsBAResult extends Model {
        public Long brandId;
        public List<Long> brandIds;
        public DoNetworkBrand.Info brand;
        public boolean isActive;
        public boolean isOnline;
        public String pushToken;
        public String serviceHours;
        public String serviceHourText;
        public Long ratingTotal;
        public Long ratingCount;
        /** The advisor's brand's extra settings (trial, advisors). */
        public DoNetworkBrand.ExtraInfo extraInfo;
        /** The BA's agreement id: the preview consultation (OneOnOnePreview) is opened with it. */
        public Long value;

        public Long getValue() {
            return value;
        }

        public DoNetworkBrand.ExtraInfo getExtraInfo() {
            return extraInfo;
        }

        public Long getBrandId() {
            return brandId;
        }

        public List<Long> getBrandIds() {
            return brandIds;
        }

        public DoNetworkBrand.Info getBrand() {
            return brand;
        }

        public boolean isActive() {
            return isActive;
        }

        public boolean isOnline() {
            return isOnline;
        }

        public String getPushToken() {
            return pushToken;
        }

        public String getServiceHours() {
            return serviceHours;
        }

        public String getServiceHourText() {
            return serviceHourText;
        }

        public Long getRatingTotal() {
            return ratingTotal;
        }

        public Long getRatingCount() {
            return ratingCount;
        }
    }

    /** The BA's state after going online. */
    public static class OnlineResult extends Model {
        public boolean isOnline;
        public Integer pollingInterval;

        public boolean isOnline() {
            return isOnline;
        }

        public Integer getPollingInterval() {
            return pollingInterval;
        }
    }

    private DoNetworkBA() {
    }

    /** Whether the user is a BA; the result is null for a user who is not. */
    public static PromisedTask<?, ?, Result<IsBAResult>> isBA(long userId) {
        return isBA(userId, false);
    }

    /** As isBA(userId); refresh asks the server again instead of its cached answer. */
    public static PromisedTask<?, ?, Result<IsBAResult>> isBA(long userId, boolean refresh) {
        return DoNetworkManager.call("isBA", false, request -> {
            request.addParam("userId", userId);
            request.addParam("refresh", refresh);
        }, ResultBase.one(Result<IsBAResult>::new, IsBAResult.class));
    }

    /** The signed-in BA (token) takes calls on this device (its push token) from now. */
    public static PromisedTask<?, ?, OnlineResult> online(String token, String pushToken, String clientInfo) {
        return DoNetworkManager.call("online", true, request -> {
            request.addParam("token", token);
            request.addParam("pushToken", pushToken);
            request.addParam("clientInfo", clientInfo);
        }, DoNetworkManager.model(OnlineResult.class));
    }

    /** The signed-in BA stops taking calls on this device. */
    public static PromisedTask<?, ?, Void> goOffline(String token, String pushToken, String clientInfo) {
        return DoNetworkManager.call("offline", true, request -> {
            request.addParam("token", token);
            request.addParam("pushToken", pushToken);
            request.addParam("clientInfo", clientInfo);
        }, DoNetworkManager.none());
    }

    /** Tells the server the BA's side of the call is over. */
    public static PromisedTask<?, ?, Void> finishCall(String userId, String callId) {
        return DoNetworkManager.call("finishCall", true, request -> {
            request.addParam("userId", userId);
            request.addParam("callId", callId);
        }, DoNetworkManager.none());
    }
}
