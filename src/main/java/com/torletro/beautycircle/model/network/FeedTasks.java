/*
 * Builds the feed listing calls as PromisedTask chains. Each waits on FeatureFlags.initTask() and
 * fails with the notInitialized code if the loaded feed section or its URL is missing. Otherwise
 * it sends a GET with no retry, extracts the body and wraps it in a response model. listMyFeeds
 * pages a user's feed into FeedResponse of Post, and listFeedReacts pages entries for an activity
 * key into BaseResponse of Creator.
 */
package com.torletro.beautycircle.model.network;

import com.torletro.beautycircle.model.Creator;
import com.torletro.beautycircle.model.Post;
import com.pf.common.annotation.FieldsAreNullableByDefault;
import com.pf.common.utility.ApiRequest;
import com.pf.common.utility.NetTask;
import com.pf.common.utility.PromisedTask;

import app.network.response.BaseResponse;
import app.network.response.FeedResponse;

@FieldsAreNullableByDefault
public class FeedTasks {
    /**
     * userId, seq and limit are added even when null, unlike CloudTasks.listFilesPaged; what a
     * null value sends is up to ApiRequest.addParam.
     */
    public static PromisedTask<?, ?, FeedResponse<Post>> listMyFeeds(final Long userId, final String seq, final Integer limit) {
        return FeatureFlags.initTask()
                .setNext(new PromisedTask<FeatureFlags, Void, ApiRequest>() {
                    @Override
                    public ApiRequest doWork(FeatureFlags feature) {
                        if (FeatureFlags.response == null ||
                                FeatureFlags.response.feed == null ||
                                FeatureFlags.response.feed.listMyFeed == null) {
                            fail(NetTask.ErrorCode.notInitialized.getCode());
                            return null;
                        }

                        ApiRequest apiRequest = new ApiRequest(FeatureFlags.response.feed.listMyFeed);
                        apiRequest.addParam("userId", userId);
                        apiRequest.addParam("seq", seq);
                        apiRequest.addParam("limit", limit);
                        return apiRequest;
                    }
                })
                .setNext(NetTask.getNoRetry())
                .setNext(FeatureFlags.extractBody())
                .setNext(new PromisedTask<String, Void, FeedResponse<Post>>() {
                    @Override
                    public FeedResponse<Post> doWork(String responseBody) {
                        return new FeedResponse<>(Post.class, responseBody);
                    }
                });
    }
    /**
     * Same flow as listMyFeeds, keyed by actKey instead of userId; seq and limit are again added
     * even when null, and the body becomes a BaseResponse of Creator rather than a FeedResponse.
     */
    public static PromisedTask<?, ?, BaseResponse<Creator>> listFeedReacts(final String actKey, final String seq, final Integer limit) {
        return FeatureFlags.initTask()
                .setNext(new PromisedTask<FeatureFlags, Void, ApiRequest>() {
                    @Override
                    public ApiRequest doWork(FeatureFlags feature) {
                        if (FeatureFlags.response == null ||
                                FeatureFlags.response.feed == null ||
                                FeatureFlags.response.feed.listFeedReact == null) {
                            fail(NetTask.ErrorCode.notInitialized.getCode());
                            return null;
                        }

                        ApiRequest apiRequest = new ApiRequest(FeatureFlags.response.feed.listFeedReact);
                        apiRequest.addParam("actKey", actKey);
                        apiRequest.addParam("seq", seq);
                        apiRequest.addParam("limit", limit);
                        return apiRequest;
                    }
                })
                .setNext(NetTask.getNoRetry())
                .setNext(FeatureFlags.extractBody())
                .setNext(new PromisedTask<String, Void, BaseResponse<Creator>>() {
                    @Override
                    public BaseResponse<Creator> doWork(String responseBody) {
                        return new BaseResponse<>(Creator.class, responseBody);
                    }
                });
    }
}
