package ycl.daltarex.model.network;

import com.renvivel.model.Model;
import com.pf.common.utility.ApiRequest;
import com.pf.common.utility.NetTask;
import com.pf.common.utility.PromisedTask;

import chat.message.Message2;
import chat.message.MessageTypes;
import ycl.daltarex.model.Message;

/**
 * A live's messages: the server keeps them in files, one per priority and offset, under the
 * download URL the join answer gives (LivePollingMessenger fetches them); a message the audience
 * sends is posted to the init answer's sendMessage URL.
 */
public final class NetworkMessage {
    public enum Priority {
        HI("hi"),
        ME("me"),
        LO("lo");

        private final String value;

        Priority(String value) {
            this.value = value;
        }

        /** The folder of this priority's files under the download URL. */
        public String value() {
            return value;
        }
    }

    private NetworkMessage() {
    }

    /** Posts the message (its type name and JSON) to the live; the answer says whether it was taken. */
    public static PromisedTask<?, ?, Message.BaseResponse> sendMessage(final String url, final long liveId, final String type, final Message2 message) {
        return NetworkManager.whenReady(NetworkManager.readyTimeout)
                .setNext(new PromisedTask<NetworkManager, Void, ApiRequest>() {
                    @Override
                    public ApiRequest doWork(NetworkManager networkManager) {
                        if (url == null) {
                            fail(NetTask.ErrorCode.notInitialized.getCode());
                            return null;
                        }
                        final ApiRequest request = new ApiRequest(url);
                        request.addParam("liveId", liveId);
                        request.addParam("type", type);
                        request.addParam("message", MessageTypes.GSON.toJson(message));
                        return request;
                    }
                })
                .setNext(NetTask.postNoRetry())
                .setNext(NetworkManager.responseChecker())
                .setNext(new PromisedTask<String, Void, Message.BaseResponse>() {
                    @Override
                    public Message.BaseResponse doWork(String s) {
                        return Model.parseFromJSON(Message.BaseResponse.class, s);
                    }
                });
    }
}
