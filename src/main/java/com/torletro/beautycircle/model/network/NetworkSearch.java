package com.torletro.beautycircle.model.network;

import androidx.annotation.Nullable;

import com.pf.common.utility.ApiRequest;
import com.pf.common.utility.NetTask;
import com.pf.common.utility.PromisedTask;
import com.torletro.beautycircle.model.Post;

import app.network.response.BaseResponse;

/**
 * The search requests of the beauty-circle server for posts: by keyword and by tag. Like
 * NetworkPost, each starts from FeatureFlags.initTask() and takes its endpoint from the init
 * answer's search group; a missing endpoint fails the task with notInitialized.
 */
public final class NetworkSearch {
    private NetworkSearch() {
    }

    /** The posts matching a keyword, a page at a time (offset, limit). */
    public static PromisedTask<?, ?, BaseResponse<Post>> searchPost(final String keyword, final int offset, final int limit,
                                                                    @Nullable final Long curUserId, @Nullable final String searchExtra) {
        return searchTask(search -> search.searchPost, request -> {
                    request.addParam("keyword", keyword);
                    request.addParam("offset", offset);
                    request.addParam("limit", limit);
                    request.addParam("curUserId", curUserId);
                    request.addParam("extra", searchExtra);
                });
    }

    /** The posts carrying a tag, a page at a time (offset, limit). */
    public static PromisedTask<?, ?, BaseResponse<Post>> searchTagPost(final String tagName, final int offset, final int limit,
                                                                       @Nullable final Long curUserId) {
        return searchTask(search -> search.searchPostByTag, request -> {
                    request.addParam("tag", tagName);
                    request.addParam("offset", offset);
                    request.addParam("limit", limit);
                    request.addParam("curUserId", curUserId);
                });
    }

    private interface Params {
        void addTo(ApiRequest request);
    }

    private interface EndpointOf {
        @Nullable
        String of(Key.Init.Response.Search search);
    }

    /** Builds the request on the init answer's search endpoint, sends it and parses the posts. */
    private static PromisedTask<?, ?, BaseResponse<Post>> searchTask(final EndpointOf endpoint, final Params params) {
        return FeatureFlags.initTask()
                .setNext(new PromisedTask<FeatureFlags, Void, ApiRequest>() {
                    @Override
                    public ApiRequest doWork(FeatureFlags featureFlags) {
                        final String url = FeatureFlags.response != null && FeatureFlags.response.search != null
                                ? endpoint.of(FeatureFlags.response.search) : null;
                        if (url == null) {
                            fail(NetTask.ErrorCode.notInitialized.getCode());
                            return null;
                        }
                        final ApiRequest request = new ApiRequest(url);
                        params.addTo(request);
                        return request;
                    }
                })
                .setNext(NetTask.postNoRetry())
                .setNext(FeatureFlags.extractBody())
                .setNext(new PromisedTask<String, Void, BaseResponse<Post>>() {
                    @Override
                    public BaseResponse<Post> doWork(String body) {
                        return new BaseResponse<>(Post.class, body);
                    }
                });
    }
}
