/*
 * Fetches subscription ids and accepts the reply only when its status reads OK.
 * subscriptionIdsTask hands the provider from subscriptionIdsTaskBuilder and the converter from
 * subscriptionIdsParser to Factory.createRequestBuilder. The request itself carries only the
 * common parameters.
 */
package app.network.request;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.networkcache.Factory;

import com.torletro.youcammakeup.kernelctrl.networktaskmanager.NetworkRequestProvider;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.YMKNetworkAPI;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.response.GetSubscriptionIdsResponse;
import com.renvivel.model.Model;
import com.pf.common.network.RequestTask;
import com.pf.common.utility.ApiRequest;

import com.pf.common.network.RequestProvider;
import com.pf.common.network.ResponseConverter;
import com.google.common.base.Throwables;

public class SubscriptionRequests {
    public static RequestTask.Builder<GetSubscriptionIdsResponse> subscriptionIdsTask() {
        return Factory.createRequestBuilder(subscriptionIdsTaskBuilder(), subscriptionIdsParser());
    }

    public static RequestProvider subscriptionIdsTaskBuilder() {
        return new NetworkRequestProvider(SubscriptionRequests::buildSubscriptionRequest);
    }

    public static ApiRequest buildSubscriptionRequest() {
        final ApiRequest r = new ApiRequest(YMKNetworkAPI.subscriptionIdsUrl());
        YMKNetworkAPI.addCommonParameters(r);
        return r;
    }

    public static ResponseConverter<GetSubscriptionIdsResponse> subscriptionIdsParser() {
        return new ResponseConverter<GetSubscriptionIdsResponse>() {
            @Override
            public GetSubscriptionIdsResponse convert(String entity) {
                try {
                    final GetSubscriptionIdsResponse response = Model.parseFromJSON(GetSubscriptionIdsResponse.class, entity);
                    // The comparison ignores case, so "ok" or "Ok" pass. A null status or any
                    // other value raises a Throwable, which the catch below turns into an
                    // unchecked exception.
                    if (!"OK".equalsIgnoreCase(response.status)) {
                        throw new Throwable("The status is not OK.");
                    }
                    return response;
                } catch (Throwable throwable) {
                    // Guava's Throwables.propagate rethrows RuntimeException and Error unchanged.
                    // Anything else, including the status Throwable above, is wrapped in a
                    // RuntimeException, so callers see an unchecked failure for both parse errors
                    // and a non-OK status.
                    throw Throwables.propagate(throwable);
                }
            }
        };
    }
}
