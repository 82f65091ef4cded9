/*
 * Builds the notice requests to the beauty-circle server as task chains. Each chain waits for
 * FeatureFlags.initTask(), then request() reads the endpoint from the shared init answer in
 * FeatureFlags.response and adds the caller's parameters. The request is then sent, its body
 * extracted and turned into the result. checkNew and markRead go through call(), which posts the
 * request and parses one model. listNotify and listGroupPosts send a GET and wrap the body in a
 * BaseResponse. If the init answer or its notify group is missing, the chain fails with
 * notInitialized before anything is sent.
 */
package com.torletro.beautycircle.model.network;

import com.torletro.beautycircle.model.NotificationList;

import androidx.annotation.Nullable;

import com.renvivel.model.Model;
import com.torletro.beautycircle.model.NotificationNew;
import com.torletro.beautycircle.model.Post;
import com.pf.common.utility.ApiRequest;
import com.pf.common.utility.NetTask;
import com.pf.common.utility.PromisedTask;

import app.network.response.BaseResponse;

/**
 * The community's notices: what is new for a user, marking a type of notice read, and the posts
 * of a notice's group.
 */
public final class NotificationApi {

    private NotificationApi() {
    }

    /**
     * What is new for the user: the notices about them (withYou), about the people they follow
     * (withFriend), and whether the feed has new posts (withFeed).
     */
    public static PromisedTask<?, ?, NotificationNew> checkNew(final long userId, final boolean withYou, final boolean withFeed, final boolean withFriend) {
        // The lambda checks for a null notify group itself, because request() only checks that the
        // init answer exists.
        return call(response -> response.notify != null ? response.notify.checkNewNotify : null, request -> {
            request.addParam("userId", userId);
            request.addParam("you", withYou);
            request.addParam("feed", withFeed);
            request.addParam("friend", withFriend);
        }, NotificationNew.class);
    }

    /** The user read the notices of type up to now. */
    public static PromisedTask<?, ?, Void> markRead(final long userId, final String type) {
        // Passing null as the model class makes call() skip parsing and return null, which fits
        // the Void result.
        return call(response -> response.notify != null ? response.notify.setNotifyReaded : null, request -> {
            request.addParam("userId", userId);
            request.addParam("type", type);
        }, null);
    }

    /** The user's notices of a type ("You", "Friend"), paged by offset. */
    public static PromisedTask<?, ?, BaseResponse<NotificationList>> listNotify(final long userId, final String type, final int offset, final int limit) {
        // Built here rather than through call() because this request is sent as a GET and its body
        // is wrapped in a BaseResponse instead of parsed as a single model.
        return FeatureFlags.initTask()
                .setNext(request(response -> response.notify != null ? response.notify.listNotify : null, request -> {
                    request.addParam("userId", userId);
                    request.addParam("type", type);
                    request.addParam("offset", offset);
                    request.addParam("limit", limit);
                }))
                .setNext(NetTask.getNoRetry())
                .setNext(FeatureFlags.extractBody())
                .setNext(new PromisedTask<String, Void, BaseResponse<NotificationList>>() {
                    @Override
                    public BaseResponse<NotificationList> doWork(String body) {
                        return new BaseResponse<>(NotificationList.class, body);
                    }
                });
    }

    /** The posts of a notice's group (posts made together), paged by offset. */
    public static PromisedTask<?, ?, BaseResponse<Post>> listGroupPosts(final Long groupId, final long curUserId, final int offset, final int limit) {
        // Same chain shape as listNotify, on the notice-reference endpoint; only the parameters
        // and the item class given to BaseResponse differ.
        return FeatureFlags.initTask()
                .setNext(request(response -> response.notify != null ? response.notify.listNotifyReference : null, request -> {
                    request.addParam("groupId", groupId);
                    request.addParam("curUserId", curUserId);
                    request.addParam("offset", offset);
                    request.addParam("limit", limit);
                }))
                .setNext(NetTask.getNoRetry())
                .setNext(FeatureFlags.extractBody())
                .setNext(new PromisedTask<String, Void, BaseResponse<Post>>() {
                    @Override
                    public BaseResponse<Post> doWork(String body) {
                        return new BaseResponse<>(Post.class, body);
                    }
                });
    }

    /**
     * Receives the whole init answer, so each lambda picks both the group and the endpoint and
     * must guard that group against null.
     */
    private interface EndpointOf {
        @Nullable
        String of(Key.Init.Response response);
    }

    private interface Params {
        void addTo(ApiRequest request);
    }

    /**
     * Ignores its featureFlags argument and reads the static FeatureFlags.response, so it only
     * gives a URL when chained after initTask() has filled that answer.
     */
    private static PromisedTask<FeatureFlags, Void, ApiRequest> request(final EndpointOf endpoint, final Params params) {
        return new PromisedTask<FeatureFlags, Void, ApiRequest>() {
            @Override
            public ApiRequest doWork(FeatureFlags featureFlags) {
                final String url = FeatureFlags.response != null ? endpoint.of(FeatureFlags.response) : null;
                if (url == null) {
                    // fail() reports notInitialized to the chain; no request can be built, so null
                    // is returned.
                    fail(NetTask.ErrorCode.notInitialized.getCode());
                    return null;
                }
                final ApiRequest request = new ApiRequest(url);
                params.addTo(request);
                return request;
            }
        };
    }

    /**
     * The shared POST chain for requests whose body maps to one model class, or to nothing when
     * modelClass is null.
     */
    private static <T> PromisedTask<?, ?, T> call(final EndpointOf endpoint, final Params params, @Nullable final Class<T> modelClass) {
        return FeatureFlags.initTask()
                .setNext(request(endpoint, params))
                .setNext(NetTask.postNoRetry())
                .setNext(FeatureFlags.extractBody())
                .setNext(new PromisedTask<String, Void, T>() {
                    @Override
                    public T doWork(String body) {
                        // Whatever parseFromJSON returns, null included, becomes the result; no
                        // emptyResponse check is made here.
                        return modelClass != null ? Model.parseFromJSON(modelClass, body) : null;
                    }
                });
    }
}
