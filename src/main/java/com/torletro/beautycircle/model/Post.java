package com.torletro.beautycircle.model;

import android.net.Uri;

import androidx.annotation.Nullable;

import com.torletro.beautycircle.model.network.NetworkPost;
import com.renvivel.model.Cache;
import com.renvivel.model.Model;
import com.pf.common.utility.PromisedTask;
import app.network.response.BaseResponse;

import java.util.ArrayList;
import java.util.Date;

import app.network.response.FeedResponse;

/**
 * A community post: its creator, text, counts and the viewer's like, with the tags and attached
 * files of PostBase. A post with several photos has sub posts (CompletePost).
 */
public class Post extends PostBase {
    private static final String CACHE_TYPE = "Post";

    /** A circle (board) the post is in. */
    public static class CircleBasic extends Model {
        public Long id;
        public String circleName;
        public Long circleTypeId;
        public Long creatorId;
    }

    /** A keyword (hash tag) many posts use now. */
    public static class TopKeyword extends Model {
        public String tag;
        public Long postCount;
    }

    public Long postId;
    public String postType;
    public String postSource;
    public String appName;
    public String title;
    public String content;
    public String status;
    public String locale;
    public String category;
    public String extLookUrl;
    public Creator creator;
    public Date createdTime;
    public Date lastModified;
    public Long likeCount;
    public Long commentCount;
    public Long circleInCount;
    public Boolean isLiked;
    public Boolean isCircled;
    public Boolean soldOut;
    public ArrayList<CircleBasic> circles;

    /** The key a post is cached under. */
    public static String getCacheId(long postId) {
        return CACHE_TYPE + "_" + postId;
    }

    public Cache toCache() {
        Cache cache = new Cache();
        cache.id = getCacheId(postId != null ? postId : 0L);
        cache.type = CACHE_TYPE;
        cache.lastModified = lastModified != null ? lastModified : new Date();
        cache.data = toString();
        return cache;
    }

    /** The status of the live show the post is about, or null when it is not about one. */
    @Nullable
    public String getLiveStatus() {
        return tags != null && tags.liveTag != null ? tags.liveTag.status : null;
    }

    /** The first attached file (the photo or video the post shows), or null. */
    @Nullable
    public Uri getMediaUri() {
        if (attachments == null || attachments.files == null) {
            return null;
        }
        for (PostAttachmentFile file : attachments.files) {
            if (file != null && file.downloadUrl != null) {
                return Uri.parse(file.downloadUrl);
            }
        }
        return null;
    }

    public String getLocale() {
        return locale;
    }

    public Boolean isSoldOut() {
        return soldOut;
    }

    public String getCategory() {
        return category;
    }

    /** The post (its main post) as the signed-in user sees it; null when there is none. */
    public static PromisedTask<?, ?, Post> queryPost(long postId) {
        return NetworkPost.queryCompletePost(null, postId, null).setNext(new PromisedTask<CompletePost, Void, Post>() {
            @Override
            public Post doWork(CompletePost completePost) {
                return completePost != null ? completePost.mainPost : null;
            }
        });
    }

    /** The posts of the given ids, a page at a time (seq: where the page starts). */
    public static PromisedTask<?, ?, FeedResponse<Post>> queryPosts(Long[] postIds, @Nullable String token, @Nullable Long curUserId, @Nullable String seq, int limit, boolean forceLoad) {
        return NetworkPost.queryPosts(postIds, token, curUserId, seq, limit, !forceLoad);
    }

    public static PromisedTask<?, ?, BaseResponse<Post>> listLookPosts(@Nullable Long circleTypeId, @Nullable String lookType, @Nullable String token,
                                                                       @Nullable Long curUserId, @Nullable String seq, int limit) {
        return NetworkPost.listLookPosts(circleTypeId, lookType, token, curUserId, seq, limit);
    }

    public static PromisedTask<?, ?, BaseResponse<Post>> listRelatedPosts(Long postId, @Nullable String token, @Nullable Long curUserId,
                                                                          @Nullable String seq, int limit) {
        return NetworkPost.listRelatedPosts(postId, token, curUserId, seq, limit);
    }

    public static PromisedTask<?, ?, BaseResponse<Post>> listPostsByType(String poolType, @Nullable String token, @Nullable String seq, int limit) {
        return NetworkPost.listPostsByType(poolType, token, seq, limit);
    }

    public static PromisedTask<?, ?, BaseResponse<Post>> listProductReviews(Long productId, @Nullable String seq, int limit) {
        return NetworkPost.listProductReviews(productId, seq, limit);
    }
}
