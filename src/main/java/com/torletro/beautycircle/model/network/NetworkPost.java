package com.torletro.beautycircle.model.network;

import androidx.annotation.Nullable;

import com.torletro.beautycircle.model.CircleDetail;
import com.torletro.beautycircle.model.Comment;
import com.torletro.beautycircle.model.CompletePost;
import com.torletro.beautycircle.model.Post;
import com.torletro.beautycircle.model.SubPost;
import com.torletro.beautycircle.model.Tags;
import com.renvivel.model.Model;
import com.pf.common.utility.ApiRequest;
import com.pf.common.utility.NetTask;
import com.pf.common.utility.PromisedTask;

import java.util.ArrayList;

import app.network.response.BaseResponse;
import app.network.response.FeedResponse;

/**
 * The post requests of the beauty-circle server: making posts and comments, reading posts and
 * lists of them, likes, boards and top keywords. Each starts from FeatureFlags.initTask() and takes
 * its endpoint from the init answer (the post group, or search for keywords); a missing endpoint
 * fails the task with notInitialized.
 */
public class NetworkPost {

    /** The new post's id, as createPosts answers for the main post and each sub post. */
    public static class CreatePostResult extends Model {
        public Long postId;
        public Long subPostId;
    }

    public static class CreatePostsResult extends Model {
        public CreatePostResult mainPost;
        public ArrayList<CreatePostResult> subPosts;
    }

    /** The posts of a board: one list of posts per board entry (such as a month). */
    public static class BoardPostsResponse extends Model {
        public Integer totalSize;
        public String seq;
        public ArrayList<ArrayList<Post>> results;
    }

    public static class TopKeywordsResult extends Model {
        public ArrayList<Post.TopKeyword> results;
    }

    private interface EndpointOf {
        @Nullable
        String of(Key.Init.Response response);
    }

    private interface Params {
        void addTo(ApiRequest request);
    }

    private interface Parser<T> {
        T parse(String body) throws PromisedTask.TaskError;
    }

    /** Builds the request on the init answer's endpoint, sends it and parses the body. */
    private static <T> PromisedTask<?, ?, T> call(final EndpointOf endpoint, final boolean cached, final Params params, final Parser<T> parser) {
        return FeatureFlags.initTask()
                .setNext(new PromisedTask<FeatureFlags, Void, ApiRequest>() {
                    @Override
                    public ApiRequest doWork(FeatureFlags featureFlags) {
                        final String url = FeatureFlags.response != null ? endpoint.of(FeatureFlags.response) : null;
                        if (url == null) {
                            fail(NetTask.ErrorCode.notInitialized.getCode());
                            return null;
                        }
                        final ApiRequest request = new ApiRequest(url);
                        params.addTo(request);
                        request.setCacheEnabled(cached);
                        return request;
                    }
                })
                .setNext(cached ? NetTask.getNoRetry() : NetTask.postNoRetry())
                .setNext(FeatureFlags.extractBody())
                .setNext(new PromisedTask<String, Void, T>() {
                    @Override
                    public T doWork(String body) throws TaskError {
                        return parser.parse(body);
                    }
                });
    }

    private static <T> Parser<T> model(final Class<T> modelClass) {
        return body -> {
            final T result = Model.parseFromJSON(modelClass, body);
            if (result == null) {
                throw new PromisedTask.TaskError().withCode(NetTask.ErrorCode.emptyResponse.getCode());
            }
            return result;
        };
    }

    private static Parser<BaseResponse<Post>> posts() {
        return body -> new BaseResponse<>(Post.class, body);
    }

    private static Parser<Void> none() {
        return body -> null;
    }

    @Nullable
    private static Key.Init.Response.Post post(Key.Init.Response response) {
        return response.post;
    }

    /**
     * Makes a post of the signed-in user (token) with its sub posts (one per photo). The post
     * carries the type, circles, tags and attachments; title and body become its text.
     */
    public static PromisedTask<?, ?, CreatePostsResult> createPosts(final String title, final String body, final String token, final Post post, @Nullable final ArrayList<SubPost> subPosts) {
        return call(response -> post(response) != null ? post(response).createPosts : null, false, request -> {
            post.title = title;
            post.content = body;
            request.addParam("token", token);
            request.addParam("mainPost", post.toString());
            request.addParam("subPosts", Model.toJson(subPosts != null ? subPosts : new ArrayList<SubPost>()));
        }, model(CreatePostsResult.class));
    }

    /** Comments on a post as the user (token); the photos are the uploaded files' URLs. */
    public static PromisedTask<?, ?, Comment> createComment(final String token, final String postId, final long userId, final String body, @Nullable final Tags tags, @Nullable final ArrayList<String> imageUris) {
        return call(response -> post(response) != null ? post(response).createComment : null, false, request -> {
            request.addParam("token", token);
            request.addParam("postId", postId);
            request.addParam("userId", userId);
            request.addParam("comment", body);
            if (tags != null) {
                request.addParam("tags", tags.toString());
            }
            if (imageUris != null) {
                for (String uri : imageUris) {
                    request.appendParameter("images", uri);
                }
            }
        }, model(Comment.class));
    }

    /** The post with its sub posts, as the user curUserId sees it (isLiked is theirs). */
    public static PromisedTask<?, ?, CompletePost> queryCompletePost(@Nullable final Long curUserId, final long postId, @Nullable final String token) {
        return call(response -> post(response) != null ? post(response).queryCompletePostById : null, false, request -> {
            request.addParam("postId", postId);
            request.addParam("curUserId", curUserId);
            request.addParam("token", token);
        }, model(CompletePost.class));
    }

    /** The posts of the given ids, a page (from seq) at a time. */
    public static PromisedTask<?, ?, FeedResponse<Post>> queryPosts(final Long[] postIds, @Nullable final String token, @Nullable final Long curUserId, @Nullable final String seq, final int limit, final boolean cached) {
        return call(response -> post(response) != null ? post(response).queryPostById : null, cached, request -> {
            if (postIds != null) {
                for (Long id : postIds) {
                    request.appendParameter("postId", id);
                }
            }
            request.addParam("token", token);
            request.addParam("curUserId", curUserId);
            request.addParam("seq", seq);
            request.addParam("limit", limit);
        }, body -> new FeedResponse<>(Post.class, body));
    }

    /** The circles of a user, a page at a time. */
    public static PromisedTask<?, ?, BaseResponse<CircleDetail>> listCircleByUser(@Nullable final Long userId, @Nullable final Long curUserId, final int offset, final int limit) {
        return call(response -> response.circle != null ? response.circle.listCircleByUser : null, false, request -> {
            request.addParam("userId", userId);
            request.addParam("curUserId", curUserId);
            request.addParam("offset", offset);
            request.addParam("limit", limit);
        }, body -> new BaseResponse<>(CircleDetail.class, body));
    }

    /** The posts a user made (only looks of the given look tag, when one is given), newest first. */
    public static PromisedTask<?, ?, BaseResponse<Post>> listUserPosts(final long userId, @Nullable final String lookTag, @Nullable final Long circleId, @Nullable final String token, @Nullable final String seq, final int limit) {
        return call(response -> post(response) != null ? post(response).listPostByUser : null, false, request -> {
            request.addParam("userId", userId);
            request.addParam("lookTag", lookTag);
            request.addParam("circleId", circleId);
            request.addParam("token", token);
            request.addParam("seq", seq);
            request.addParam("limit", limit);
        }, posts());
    }

    /** The looks of a look type (salon: "YMK", "YCN"...), of a circle type when given, newest first. */
    public static PromisedTask<?, ?, BaseResponse<Post>> listLookPosts(@Nullable final Long circleTypeId, @Nullable final String lookType,
                                                                       @Nullable final String token, @Nullable final Long curUserId,
                                                                       @Nullable final String seq, final int limit) {
        return call(response -> post(response) != null ? post(response).listPostByLookType : null, false, request -> {
            request.addParam("circleTypeId", circleTypeId);
            request.addParam("lookType", lookType);
            request.addParam("token", token);
            request.addParam("curUserId", curUserId);
            request.addParam("seq", seq);
            request.addParam("limit", limit);
        }, posts());
    }

    /** The trending posts (the discover page's list). */
    public static PromisedTask<?, ?, BaseResponse<Post>> listTrendingPosts(@Nullable final String token, @Nullable final Long curUserId,
                                                                           @Nullable final String seq, final int limit) {
        return call(response -> post(response) != null ? post(response).listTrending : null, false, request -> {
            request.addParam("token", token);
            request.addParam("curUserId", curUserId);
            request.addParam("seq", seq);
            request.addParam("limit", limit);
        }, posts());
    }

    /** The posts of an event (campaign), in the given locale. */
    public static PromisedTask<?, ?, BaseResponse<Post>> listEventPosts(final long eventId, @Nullable final String locale, @Nullable final String token,
                                                                        @Nullable final Long curUserId, @Nullable final String seq, final int limit) {
        return call(response -> post(response) != null ? post(response).listPostBySpecEvt : null, false, request -> {
            request.addParam("eventId", eventId);
            request.addParam("locale", locale);
            request.addParam("token", token);
            request.addParam("curUserId", curUserId);
            request.addParam("seq", seq);
            request.addParam("limit", limit);
        }, posts());
    }

    /** The posts related to a post. */
    public static PromisedTask<?, ?, BaseResponse<Post>> listRelatedPosts(final Long postId, @Nullable final String token,
                                                                          @Nullable final Long curUserId, @Nullable final String seq, final int limit) {
        return call(response -> post(response) != null ? post(response).listRelatedPost : null, false, request -> {
            request.addParam("postId", postId);
            request.addParam("token", token);
            request.addParam("curUserId", curUserId);
            request.addParam("seq", seq);
            request.addParam("limit", limit);
        }, posts());
    }

    /** The posts of a pool type ("YCP_TMPL": the templates). */
    public static PromisedTask<?, ?, BaseResponse<Post>> listPostsByType(final String poolType, @Nullable final String token,
                                                                         @Nullable final String seq, final int limit) {
        return call(response -> post(response) != null ? post(response).listPostByPoolType : null, false, request -> {
            request.addParam("poolType", poolType);
            request.addParam("token", token);
            request.addParam("seq", seq);
            request.addParam("limit", limit);
        }, posts());
    }

    /** The reviews (posts) of a product. */
    public static PromisedTask<?, ?, BaseResponse<Post>> listProductReviews(final Long productId, @Nullable final String seq, final int limit) {
        return call(response -> post(response) != null ? post(response).listPostBySku : null, false, request -> {
            request.addParam("productId", productId);
            request.addParam("seq", seq);
            request.addParam("limit", limit);
        }, posts());
    }

    /** The posts (of targetType) the user liked. */
    public static PromisedTask<?, ?, BaseResponse<Post>> listLikedPosts(final String targetType, final long userId, @Nullable final String token, @Nullable final String seq, final int limit) {
        return call(response -> post(response) != null ? post(response).listLikedTarget : null, false, request -> {
            request.addParam("targetType", targetType);
            request.addParam("userId", userId);
            request.addParam("token", token);
            request.addParam("seq", seq);
            request.addParam("limit", limit);
        }, posts());
    }

    /** The signed-in user (token) likes the post; its creator is told. */
    public static PromisedTask<?, ?, Void> likePost(final String token, final String postId, final long createdByUserId) {
        return call(response -> post(response) != null ? post(response).like : null, false, request -> {
            request.addParam("token", token);
            request.addParam("targetType", "Post");
            request.addParam("targetId", postId);
            request.addParam("createdBy", createdByUserId);
        }, none());
    }

    public static PromisedTask<?, ?, Void> unlikePost(final String token, final String postId) {
        return call(response -> post(response) != null ? post(response).unlike : null, false, request -> {
            request.addParam("token", token);
            request.addParam("targetType", "Post");
            request.addParam("targetId", postId);
        }, none());
    }

    /** The posts of a board (such as the monthly horoscopes) up to a time, a page at a time. */
    public static PromisedTask<?, ?, BoardPostsResponse> listBoardPosts(@Nullable final String seq, final int limit, final String boardName, final long time, @Nullable final Long curUserId, final boolean cached) {
        return call(response -> post(response) != null ? post(response).listHoroscope : null, cached, request -> {
            request.addParam("seq", seq);
            request.addParam("limit", limit);
            request.addParam("boardName", boardName);
            request.addParam("time", time);
            request.addParam("curUserId", curUserId);
        }, model(BoardPostsResponse.class));
    }

    /** The ids of the looks for a horoscope, one per sign. */
    public static PromisedTask<?, ?, BaseResponse<Long>> fetchHoroscopePosts(final Long horoscopeId) {
        return call(response -> post(response) != null ? post(response).listPostByHoroscope : null, true, request ->
                request.addParam("horoscopeId", horoscopeId), body -> new BaseResponse<>(Long.class, body));
    }

    /** The keywords posts use most now. */
    public static PromisedTask<?, ?, ArrayList<Post.TopKeyword>> listTopKeywords(@Nullable final String token, final int limit, final int index) {
        return call(response -> response.search != null ? response.search.listTopPostKeyword : null, true, request -> {
            request.addParam("token", token);
            request.addParam("limit", limit);
            request.addParam("index", index);
        }, body -> {
            final TopKeywordsResult result = Model.parseFromJSON(TopKeywordsResult.class, body);
            return result != null && result.results != null ? result.results : new ArrayList<Post.TopKeyword>();
        });
    }
}
