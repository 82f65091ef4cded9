/*
 * Builds a chain of asynchronous tasks that fetches one page of campaign groups. The chain runs
 * the feature-flag init task first, then reads the campaign list URL from the init response held
 * in FeatureFlags.response. It turns that URL into a cached request, sends it with no retry, pulls
 * out the body and parses it into a BaseResponse of CampaignGroup. Each step receives the result
 * of the step before it, so the order of the setNext calls is the order of execution.
 */
package com.torletro.beautycircle.model.network;

import android.app.AlarmManager;

import com.torletro.beautycircle.model.CampaignGroup;
import com.pf.common.annotation.FieldsAreNullableByDefault;
import com.pf.common.utility.ApiRequest;
import com.pf.common.utility.NetTask;
import com.pf.common.utility.PromisedTask;

import cache.ExpiringCachePolicy;
import app.network.response.BaseResponse;

@FieldsAreNullableByDefault
public class CampaignGroupLoader {
    /**
     * @return PromisedTask object, do a successful call back with {@link BaseResponse<CampaignGroup>} argument
     */
    public static PromisedTask<?, ?, BaseResponse<CampaignGroup>> loadCampaignGroups(final int offset, final int limit) {
        // offset and limit are passed straight through as query parameters with no range check, so
        // a call with offset 20 and limit 10 sends offset=20&limit=10.
        return
                FeatureFlags.initTask()
                        .setNext(new PromisedTask<FeatureFlags, Void, ApiRequest>() {
                            @Override
                            public ApiRequest doWork(FeatureFlags obj) {
                                // The obj argument is not used; the URL comes from the static
                                // FeatureFlags.response, which the preceding init task is expected
                                // to have filled.
                                Key.Init.Response response = FeatureFlags.response;
                                if (response != null) {
                                    Key.Init.Response.Campaign campaign = response.campaign;
                                    if (campaign != null) {
                                        String url = campaign.listGroup;
                                        if (url != null) {
                                            ApiRequest apiRequest = new ApiRequest(url);
                                            apiRequest.addParam("offset", offset);
                                            apiRequest.addParam("limit", limit);
                                            apiRequest.setCacheable(true);
                                            // INTERVAL_DAY is 86,400,000 ms, so cached responses
                                            // expire after 7 × 86,400,000 = 604,800,000 ms, which
                                            // is seven days.
                                            apiRequest.setCachePolicy(new ExpiringCachePolicy(AlarmManager.INTERVAL_DAY * 7));
                                            apiRequest.setCallback(new FeatureFlags.ResponseHandler());
                                            return apiRequest;
                                        }
                                    }
                                }
                                // Reached when the response, its campaign group or listGroup is
                                // null; the step reports the notInitialized error code instead of
                                // building a request.
                                fail(NetTask.ErrorCode.notInitialized.getCode());
                                return null;
                            }
                        })
                        .setNext(NetTask.getNoRetry())
                        .setNext(FeatureFlags.extractBody())
                        .setNext(new PromisedTask<String, Void, BaseResponse<CampaignGroup>>(){
                            @Override
                            public BaseResponse<CampaignGroup> doWork(String jsonStr) {
                                // The JSON text from the body-extraction step is parsed into a
                                // BaseResponse typed by CampaignGroup.class.
                                return new BaseResponse<>(CampaignGroup.class, jsonStr);
                            }
                        });
    }
}
