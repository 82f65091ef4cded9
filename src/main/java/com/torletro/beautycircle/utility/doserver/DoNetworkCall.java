package com.torletro.beautycircle.utility.doserver;

import androidx.annotation.Nullable;

import com.torletro.beautycircle.model.network.FeedbackUploader;
import com.renvivel.model.Model;
import com.pf.common.utility.PromisedTask;

import java.util.List;

/**
 * The call requests of the consultation server: a new call's id, who waits for a BA, the media a
 * participant sends, messages in a call, leaving and rating a call, and the call history.
 */
public final class DoNetworkCall {

    /** A new call's id (and the guest account a signed-out caller calls as). */
    public static class GetCallIdResponse extends Model {
        public String callId;
        public String guestToken;
        public Long guestId;
        public Long guestAccountId;

        public String getCallId() {
            return callId;
        }

        public String getGuestToken() {
            return guestToken;
        }

        public Long getGuestId() {
            return guestId;
        }

        public Long getGuestAccountId() {
            return guestAccountId;
        }
    }

    /** A customer waiting for a BA. */
    public static class Client extends Model {
        public String callId;
        public String consultId;
        public String joinToken;
        public Long waitingTime;

        public String getCallId() {
            return callId;
        }

        public String getConsultId() {
            return consultId;
        }

        public String getJoinToken() {
            return joinToken;
        }

        public Long getWaitingTime() {
            return waitingTime;
        }
    }

    /** The customers waiting, and how many seconds to ask again after. */
    public static class ClientList extends Model {
        public List<Client> clients;
        public Integer pollingInterval;

        public List<Client> getClients() {
            return clients;
        }

        public Integer getPollingInterval() {
            return pollingInterval;
        }
    }

    /** Where a call's messages were read up to. */
    public static class MsgOffset extends Model {
        public long hi;
        public long lo;

        public long getHi() {
            return hi;
        }

        public long getLo() {
            return lo;
        }
    }

    /** The app a call was made from. */
    public static class ChannelInfo extends Model {
        public String platform;
        public String product;
        public String version;
        public String versionType;

        public String getPlatform() {
            return platform;
        }

        public String getProduct() {
            return product;
        }

        public String getVersion() {
            return version;
        }

        public String getVersionType() {
            return versionType;
        }
    }

    /** A product shown in a call. */
    public static class SkuItem extends Model {
        public String skuGuid;
        public String itemGuid;

        public String getSkuGuid() {
            return skuGuid;
        }

        public String getItemGuid() {
            return itemGuid;
        }
    }

    /** What was shown in a call. */
    public static class Products extends Model {
        public List<String> lookGuids;
        public List<String> productGuids;
        public List<SkuItem> skuItems;
        public ChannelInfo channelInfo;

        public List<String> getLookGuids() {
            return lookGuids;
        }

        public List<String> getProductGuids() {
            return productGuids;
        }

        public List<SkuItem> getSkuItems() {
            return skuItems;
        }

        public ChannelInfo getChannelInfo() {
            return channelInfo;
        }
    }

    /** One past call. */
    public static class CallHistory extends Model {
        public String id;
        public Products productInfo;
        public Long timestamp;

        public String getId() {
            return id;
        }

        public Products getProductInfo() {
            return productInfo;
        }

        public Long getTimestamp() {
            return timestamp;
        }
    }

    /** A page of past calls. */
    public static class CallHistoryResponse extends Model {
        public List<CallHistory> histories;
        /** The page cursor of the next page; null after the last page. */
        public Long nextToken;

        /** A one-page answer holding the given call alone (a guest's call kept on the device). */
        public static CallHistoryResponse of(CallHistory history) {
            CallHistoryResponse response = new CallHistoryResponse();
            response.histories = new java.util.ArrayList<>();
            if (history != null) {
                response.histories.add(history);
            }
            return response;
        }

        public List<CallHistory> getHistories() {
            return histories;
        }

        public Long getNextToken() {
            return nextToken;
        }
    }

    /** The call as the server closed it. */
    public static class LeaveCallSummary extends Model {
        public Long callLength;

        public Long getCallLength() {
            return callLength;
        }
    }

    /** Where the call's feedback goes. */
    public static class RateResponse extends Model {
        public boolean isSuccess;
        public String feedback;

        public boolean isSuccess() {
            return isSuccess;
        }

        public String getFeedback() {
            return feedback;
        }
    }

    /** A call just made. */
    public static class CreateCallInfo extends Model {
        public String callId;
        public String callToken;

        public String getCallId() {
            return callId;
        }

        public String getCallToken() {
            return callToken;
        }

        /** How the call engine joins the room (PFRTCHandler.joinMeeting): the room is the call. */
        public int[] peerId;
        public String serverUrl;
        public int iceServers;

        public String getMeetingId() {
            return callId;
        }

        public int[] getPeerId() {
            return peerId;
        }

        public String getServerUrl() {
            return serverUrl;
        }

        public String getToken() {
            return callToken;
        }

        /** Where the side reads the call's messages (PriraLinPollingMessenger), and from which one. */
        public String msgDownloadUrl;
        public MsgOffset msgOffset;

        public int getIceServers() {
            return iceServers;
        }
    }

    /** What a call is about. */
    public static class ExInfo extends Model {
        public String brandId;
        public String consultId;

        public String getBrandId() {
            return brandId;
        }

        public String getConsultId() {
            return consultId;
        }

        /** The video profiles each side can send and receive (exchanged when the call starts). */
        public java.util.List<Integer> encodeCaps;
        public java.util.List<Integer> decodeCaps;

        public java.util.List<Integer> getEncodeCaps() {
            return encodeCaps;
        }

        public void setEncodeCaps(java.util.List<Integer> encodeCaps) {
            this.encodeCaps = encodeCaps;
        }

        public java.util.List<Integer> getDecodeCaps() {
            return decodeCaps;
        }

        public void setDecodeCaps(java.util.List<Integer> decodeCaps) {
            this.decodeCaps = decodeCaps;
        }
    }

    /** A call about to be joined. */
    public static class PreJoinCallInfo extends Model {
        public String callId;
        public String joinToken;

        public String getCallId() {
            return callId;
        }

        public String getJoinToken() {
            return joinToken;
        }

        /** How the call engine joins the room (PFRTCHandler.joinMeeting): the room is the call. */
        public int[] peerId;
        public String serverUrl;
        public int iceServers;

        public String getMeetingId() {
            return callId;
        }

        public int[] getPeerId() {
            return peerId;
        }

        public String getServerUrl() {
            return serverUrl;
        }

        public String getToken() {
            return joinToken;
        }

        /** Where the side reads the call's messages (PriraLinPollingMessenger), and from which one. */
        public String msgDownloadUrl;
        public MsgOffset msgOffset;

        public int getIceServers() {
            return iceServers;
        }
    }

    /** Where a call stands at the server: "waiting" for a BA, "accepted" by one, or "ended". */
    public static class CallStatus extends Model {
        public String status;
        /** The BA who answered the call (0 while it waits). */
        public long baUserId;
        /** That BA as the calls with her show her (none while it waits). */
        public DoNetworkUser.BAInfo baInfo;

        public String getStatus() {
            return status;
        }
    }

    private DoNetworkCall() {
    }

    /** The caller puts the call (an id requestCallId gave) up for the brand's BAs; it waits for one to answer. */
    public static PromisedTask<?, ?, CreateCallInfo> createCall(boolean guest, String token, String callId, String brandId) {
        return DoNetworkManager.call("createCall", true, request -> {
            request.addParam("guest", guest);
            request.addParam("token", token);
            request.addParam("callId", callId);
            request.addParam("brandId", brandId);
        }, DoNetworkManager.model(CreateCallInfo.class));
    }

    /** A BA answers a waiting call with the join token isClientExist gave. */
    public static PromisedTask<?, ?, PreJoinCallInfo> preJoinCall(String token, String callId, String joinToken) {
        return DoNetworkManager.call("preJoinCall", true, request -> {
            request.addParam("token", token);
            request.addParam("callId", callId);
            request.addParam("joinToken", joinToken);
        }, DoNetworkManager.model(PreJoinCallInfo.class));
    }

    /** Where the call stands now (asked with the side's call or join token). */
    public static PromisedTask<?, ?, CallStatus> getCallStatus(String callId, String callToken) {
        return DoNetworkManager.call("getCallStatus", false, request -> {
            request.addParam("callId", callId);
            request.addParam("callToken", callToken);
        }, DoNetworkManager.model(CallStatus.class));
    }

    public static PromisedTask<?, ?, GetCallIdResponse> requestCallId() {
        return DoNetworkManager.call("getCallId", true, request -> {
        }, DoNetworkManager.model(GetCallIdResponse.class));
    }

    /** The customers waiting to call a BA of the brands (of the call type). */
    public static PromisedTask<?, ?, ClientList> isClientExist(String token, @Nullable List<Long> brandIds, int callType) {
        return DoNetworkManager.call("isClientExist", false, request -> {
            request.addParam("token", token);
            if (brandIds != null) {
                for (Long id : brandIds) {
                    request.appendParameter("brandId", id);
                }
            }
            request.addParam("callType", callType);
        }, DoNetworkManager.model(ClientList.class));
    }

    /** Which media (a mask of audio and video) the participant sends now. */
    public static PromisedTask<?, ?, Void> updateMedia(boolean guest, String callId, String callToken, int participantId, long userId, int mediaMask) {
        return DoNetworkManager.call("updateMedia", true, request -> {
            request.addParam("guest", guest);
            request.addParam("callId", callId);
            request.addParam("callToken", callToken);
            request.addParam("participantId", participantId);
            request.addParam("userId", userId);
            request.addParam("mediaMask", mediaMask);
        }, DoNetworkManager.none());
    }

    /** Sends a message (of its type, as JSON) to the other side of the call. */
    public static PromisedTask<?, ?, Void> sendMessage(boolean guest, String callId, String callToken, int participantId, long userId, String type, String message) {
        return DoNetworkManager.call("sendMessage", true, request -> {
            request.addParam("guest", guest);
            request.addParam("callId", callId);
            request.addParam("callToken", callToken);
            request.addParam("participantId", participantId);
            request.addParam("userId", userId);
            request.addParam("type", type);
            request.addParam("message", message);
        }, DoNetworkManager.none());
    }

    /** The participant leaves the call, with the products shown in it and why it ended. */
    public static PromisedTask<?, ?, LeaveCallSummary> leaveCall(boolean guest, String callId, String callToken, int participantId, long userId,
                                                                 @Nullable Products products, @Nullable String reason) {
        return DoNetworkManager.call("leaveCall", true, request -> {
            request.addParam("guest", guest);
            request.addParam("callId", callId);
            request.addParam("callToken", callToken);
            request.addParam("participantId", participantId);
            request.addParam("userId", userId);
            request.addParam("products", products != null ? products.toString() : null);
            request.addParam("reason", reason);
        }, DoNetworkManager.model(LeaveCallSummary.class));
    }

    /**
     * Rates a call (1 to 5, with a comment); with uploadFeedback the answer names where the
     * feedback (the file at feedbackFilePath) goes, which the uploader then sends.
     */
    public static PromisedTask<?, ?, RateResponse> rate(boolean uploadFeedback, @Nullable String feedbackFilePath, String ratedUserId, int rating,
                                                        @Nullable String comment, int callType, String callId, @Nullable FeedbackUploader uploader) {
        return rateWithReport(uploadFeedback, feedbackFilePath, ratedUserId, rating, comment, callType, callId, uploader, null, null);
    }

    /** As rate, also reporting the user (with a description and a reason). */
    public static PromisedTask<?, ?, RateResponse> rateWithReport(boolean uploadFeedback, @Nullable String feedbackFilePath, String ratedUserId, int rating,
                                                                  @Nullable String comment, int callType, String callId, @Nullable FeedbackUploader uploader,
                                                                  @Nullable String description, @Nullable String reason) {
        return DoNetworkManager.call("rate", true, request -> {
            request.addParam("uploadFeedback", uploadFeedback);
            request.addParam("feedbackFile", feedbackFilePath != null ? new java.io.File(feedbackFilePath).getName() : null);
            request.addParam("userId", ratedUserId);
            request.addParam("rating", rating);
            request.addParam("comment", comment);
            request.addParam("callType", callType);
            request.addParam("callId", callId);
            request.addParam("description", description);
            request.addParam("reason", reason);
        }, DoNetworkManager.model(RateResponse.class));
    }

    /** The user's calls (as a user or as a BA), a page (from cursor) at a time. */
    public static PromisedTask<?, ?, CallHistoryResponse> listCallHistory(long userId, DoNetworkManager.UserRole role, long page, int limit,
                                                                         @Nullable Long cursor, boolean reversed) {
        return DoNetworkManager.call("listCallHistory", false, request -> {
            request.addParam("userId", userId);
            request.addParam("role", role.name());
            request.addParam("page", page);
            request.addParam("limit", limit);
            request.addParam("cursor", cursor);
            request.addParam("reversed", reversed);
        }, DoNetworkManager.model(CallHistoryResponse.class));
    }

    /** Gives the call a guest made (with its guest token) to the account that signed in since. */
    public static PromisedTask<?, ?, String> bindGuestCall(String token, String guestToken, String guestCallId) {
        return DoNetworkManager.call("bindGuestCall", true, request -> {
            request.addParam("token", token);
            request.addParam("guestToken", guestToken);
            request.addParam("callId", guestCallId);
        }, body -> body);
    }
}
