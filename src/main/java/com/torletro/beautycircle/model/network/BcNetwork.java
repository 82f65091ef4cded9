/*
 * Builds the look-type listing as one chained task: initTask loads the init answer, the next step
 * takes the look group's listLookType endpoint from it, the request is sent as a cached GET
 * without retries, extractBody keeps the body of a 200 reply, and the last step wraps that body in
 * a BaseResponse of LookType.
 */
package com.torletro.beautycircle.model.network;

import com.torletro.beautycircle.model.LookType;
import com.pf.common.utility.ApiRequest;
import com.pf.common.utility.NetTask;
import com.pf.common.utility.PromisedTask;

import app.network.response.BaseResponse;

/** Beauty Circle's look calls, on the endpoints of the init answer's "look" group. */
public final class BcNetwork {

    private BcNetwork() {
    }

    /** The look types (categories) a shared look can be posted under. */
    public static PromisedTask<?, ?, BaseResponse<LookType>> listLookTypes() {
        // Starting from initTask means the init answer has been loaded before
        // FeatureFlags.response is read below.
        return FeatureFlags.initTask()
                .setNext(new PromisedTask<FeatureFlags, Void, ApiRequest>() {
                    @Override
                    public ApiRequest doWork(FeatureFlags featureFlags) {
                        final Key.Init.Response response = FeatureFlags.response;
                        // Either the init answer or its look group can be absent, and both cases
                        // leave url null.
                        final String url = response != null && response.look != null ? response.look.listLookType : null;
                        if (url == null) {
                            // A missing endpoint fails the chain with notInitialized instead of
                            // building a request.
                            fail(NetTask.ErrorCode.notInitialized.getCode());
                            return null;
                        }
                        final ApiRequest request = new ApiRequest(url);
                        request.setCacheEnabled(true);
                        return request;
                    }
                })
                .setNext(NetTask.getNoRetry())
                .setNext(FeatureFlags.extractBody())
                .setNext(new PromisedTask<String, Void, BaseResponse<LookType>>() {
                    @Override
                    public BaseResponse<LookType> doWork(String body) {
                        return new BaseResponse<>(LookType.class, body);
                    }
                });
    }
}
