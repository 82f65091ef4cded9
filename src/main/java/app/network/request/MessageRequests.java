package app.network.request;

import app.download.cache.ListJoiner;

import androidx.annotation.NonNull;

import com.torletro.youcammakeup.kernelctrl.networktaskmanager.NetworkRequestProvider;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.YMKNetworkAPI;
import com.pf.common.utility.ApiRequest;

import com.pf.common.network.RequestProvider;
import com.pf.common.network.ResponseConverter;
import com.google.gson.reflect.TypeToken;

import java.util.Collection;

import json.GsonHelper;

/**
 * MessageRequest: Builds the request to server for sending message.
 */
public final class MessageRequests {
    /**
     * Creates a sendMessageTask for send message
     * @param sender the message sender
     * @param receivers the message receivers
     * @param subject the message subject
     * @param text the message text
     * @return the sendMessageTask created
     */
    public static RequestProvider createSendMessageTask(@NonNull final String sender,
                                                        @NonNull final Collection<String> receivers,
                                                        @NonNull final String subject,
                                                        @NonNull final String text) {
        return new NetworkRequestProvider(
                () -> buildSendMessageRequest(sender, receivers, subject, text)
        );
    }

    /**
     * Builds the send-message request. The receivers are joined by ListJoiner into one value
     * instead of being sent as repeated parameters.
     */
    public static ApiRequest buildSendMessageRequest(final String sender, final Collection inReceivers, final String subject, final String text) {
        ApiRequest request = new ApiRequest(YMKNetworkAPI.getSendMessageUrl());

        YMKNetworkAPI.addBasicParameters(request);

        // Parameters
        request.addParameter("sender", sender);
        // The key is sent exactly as spelled here, so renaming it changes which parameter name the
        // server receives.
        request.addParameter("receviers", ListJoiner.join(inReceivers));
        request.addParameter("subject", subject);
        request.addParameter("text", text);

        return request;
    }

    /**
     * The response is parsed into a plain Object, so callers get no typed fields from it.
     */
    public static ResponseConverter<Object> sendMessageParser() {
        return new ResponseConverter.GsonResponseConverter<>(GsonHelper.gson, new TypeToken<Object>(){});
    }
}
