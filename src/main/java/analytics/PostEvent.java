/*
 * Sends post view events under one event name. Most constructors fill in defaults and delegate to
 * the full constructor, which builds the parameter map, adds editor_type through addEditorType and
 * the shop-look source through addShopLookSource, then sends. The shop-look source is static
 * state: setSourceInfo must be called before construction for a new source to appear, and it stays
 * until replaced. A separate staytime constructor reports time spent on a post with the same post
 * type, locale and shop-look fields.
 */
package analytics;

import android.text.TextUtils;

import com.torletro.beautycircle.model.Post;
import com.torletro.beautycircle.utility.AccountManager;
import com.renvivel.model.network.account.UserInfo;

import java.util.HashMap;
import java.util.Map;

import tracking.EventLogger;

public class PostEvent extends EventLogger {

    /**
     * Set together by setSourceInfo and read by every event built here; both are null until first
     * set.
     */
    public static String shopLookSourceType;
    public static String shopLookSourceId;

    /**
     * True only for the five listed source types; a null type gives false.
     */
    public static boolean isTopBannerSource() {
        return "ymk_top_banner".equals(shopLookSourceType)
                || "ymk_launcher_tile".equals(shopLookSourceType)
                || "ycp_launcher_tile".equals(shopLookSourceType)
                || "Push_Notification".equals(shopLookSourceType)
                || "Broadcast_Room".equals(shopLookSourceType);
    }

    /**
     * Always adds shop_look_source_type, even when it is null; the id is added only when it is
     * non-empty and the type is one of the top banner sources. Returns the same map it was given.
     */
    public static Map<String, String> addShopLookSource(Map<String, String> param) {
        param.put("shop_look_source_type", shopLookSourceType);
        if (!TextUtils.isEmpty(shopLookSourceId) && isTopBannerSource()) {
            param.put("shop_look_source_id", shopLookSourceId);
        }
         return param;
    }

    public static void setSourceInfo(String hitPageSourceType, String hitPageSourceId) {
        shopLookSourceType = hitPageSourceType;
        shopLookSourceId = hitPageSourceId;
    }

    /**
     * Adds editor_type only on postview for the listed view operations, and only with a non-null
     * userId and signed-in user info; otherwise the map is left untouched.
     */
    public static void addEditorType(Map<String, String> param, String source, String operation, Long userId) {
        if (!"postview".equals(source)) {
            return;
        }

        if (!("show".equals(operation)
                || "related_post_show".equals(operation)
                || "horoscope_show".equals(operation)
                || "horoscope_post".equals(operation)
                || "more_reviews".equals(operation))) {
            return;
        }

        if (userId == null) {
            return;
        }

        UserInfo userInfo = AccountManager.getUserInfo();
        if (userInfo == null) {
            return;
        }

        // own_created when the signed-in user's id matches userId, else others_created.
        String editorType = (userInfo.id == userId) ?
                "own_created" : "others_created";

        param.put("editor_type", editorType);
    }

    /**
     * Takes soldout and locale from the arguments instead of from post; a null post sends no post
     * type or live status.
     */
    public PostEvent(String source, String operation,
                     Long postId, Long userId, String formeraction, String waterfall, String referralPostId, String searchKeyword, String sourcenotification,
                     String entranceOfPost, String entranceOfPostId, Post post, Boolean soldout, String locale) {
        this(source, operation, postId, userId, formeraction, waterfall, referralPostId, searchKeyword, sourcenotification, entranceOfPost, entranceOfPostId,
                null, null, post != null ? post.postType : null, post != null ? post.getLiveStatus() : null,
                null, soldout, locale, -1, null);
    }

    /**
     * Derives post type, live status, sold-out state and locale from post, each null when post is
     * null; -1 leaves out post_index.
     */
    public PostEvent(String source, String operation,
                     Long postId, Long userId, String formeraction, String waterfall, String referralPostId, String searchKeyword, String sourcenotification,
                     String entranceOfPost, String entranceOfPostId, Post post) {
        this(source, operation, postId, userId, formeraction, waterfall, referralPostId, searchKeyword, sourcenotification, entranceOfPost, entranceOfPostId,
                null, null, post != null ? post.postType : null,
                post != null ? post.getLiveStatus() : null, null,
                post != null ? post.isSoldOut() : null,
                post != null ? post.getLocale() : null,
                -1, null);
    }

    /**
     * Same as the post-based form, but also passes viaSourceType through.
     */
    public PostEvent(String source, String operation, Long postId, Long userId, String formeraction, String waterfall, String referralPostId, String searchKeyword, String sourcenotification,
                     String entranceOfPost, String entranceOfPostId, Post post, String viaSourceType) {
        this(source, operation, postId, userId, formeraction, waterfall, referralPostId, searchKeyword, sourcenotification, entranceOfPost, entranceOfPostId, null, null, post != null ? post.postType : null,
                post != null ? post.getLiveStatus() : null,
                null,
                post != null ? post.isSoldOut() : null,
                post != null ? post.getLocale() : null,
                -1, viaSourceType);
    }

    /**
     * Same as the post-based form, with an explicit list position; a negative postIndex is
     * dropped.
     */
    public PostEvent(String source, String operation,
                     Long postId, Long userId, String formeraction, String waterfall, String referralPostId,
                     String searchKeyword, String sourcenotification,
                     String entranceOfPost, String entranceOfPostId, Post post, int postIndex) {
        this(source, operation, postId, userId, formeraction, waterfall, referralPostId, searchKeyword, sourcenotification, entranceOfPost, entranceOfPostId,
                null, null, post != null ? post.postType : null,
                post != null ? post.getLiveStatus() : null,
                null,

                post != null ? post.isSoldOut() : null,
                post != null ? post.getLocale() : null,
                postIndex,
                null);
    }

    /**
     * Horoscope form: passes type, id and post type, with the live, product, sold-out and locale
     * fields left null.
     */
    public PostEvent(String source, String operation,
                     Long postId, Long userId, String formeraction, String waterfall, String referralPostId,
                     String searchKeyword, String sourcenotification,
                     String entranceOfPost, String entranceOfPostId,
                     String horoscopeType, Long horoscopeId, String postType) {
        this(source, operation, postId, userId, formeraction, waterfall, referralPostId, searchKeyword, sourcenotification, entranceOfPost, entranceOfPostId,
                horoscopeType, horoscopeId, postType, null, null, null, null, -1, null);
    }

    /**
     * Null arguments that are put directly still create keys with null values; only postId,
     * userId, horoscopeId, productId, soldout, viaSourceType and a negative postIndex drop their
     * keys.
     */
    public PostEvent(String source, String operation,
                     Long postId, Long userId, String formeraction, String waterfall, String referralPostId,
                     String searchKeyword, String sourcenotification,
                     String entranceOfPost, String entranceOfPostId,
                     String horoscopeType, Long horoscopeId, String postType, String live_status, Long productId, Boolean soldout, String locale, int postIndex, String viaSourceType) {
        super("BC_PostID");

        Map<String, String> param = new HashMap<>();
        param.put("source", source);
        param.put("formeraction", formeraction);
        param.put("waterfall", waterfall);
        param.put("operation", operation);
        param.put("post_type", postType);
        if (postId != null) {
            param.put("postID", postId.toString());
        }

        if (userId != null) {
            param.put("userID", userId.toString());
        }

        param.put("referral_post_id", referralPostId);
        param.put("search_keyword", searchKeyword);
        param.put("source_notification", sourcenotification);
        // For any operation other than show and related_post_show, the test_id and group_id keys
        // are present with null values.
        if (!"show".equals(operation) && !"related_post_show".equals(operation)) {
            param.put("test_id", null);
            param.put("group_id", null);
        }

        param.put("entrance_of_post", entranceOfPost);
        param.put("entrance_of_post_id", entranceOfPostId);

        param.put("horoscope_type", horoscopeType);
        if (horoscopeId != null) {
            param.put("horoscope_id", horoscopeId.toString());
        }

        // Add live related params
        if (productId != null) {
            param.put("product_id", productId.toString());
        }
        param.put("live_status", live_status);
        // A non-null soldout maps to soldout or normal; null leaves look_status out.
        if (soldout != null) {
            param.put("look_status", Boolean.TRUE.equals(soldout) ?
                    "soldout" : "normal");
        }
        param.put("event_locale", locale);

        if (postIndex >= 0) {
            param.put("post_index", Integer.toString(postIndex));
        }

        if (viaSourceType != null) {
            param.put("via_source_type", viaSourceType);
        }

        addEditorType(param, source, operation, userId);

        param.put("ver", "30");
        // addShopLookSource mutates and returns the same map, so its result can be passed straight
        // to setParams.
        setParams(addShopLookSource(param));
        send();
    }

    /**
     * Reports time spent: staytime and related_post_staytime are always sent, even at zero, while
     * video_time is sent only when non-null; no source or operation is included.
     */
    public PostEvent(long staytime, Long videoTime, long relatedPostStaytime, String postType, String live_status, String entranceOfPost, String entranceOfPostId, String locale) {
        super("BC_PostID");

        Map<String, String> param = new HashMap<>();
        param.put("staytime", Long.toString(staytime));
        param.put("related_post_staytime", Long.toString(relatedPostStaytime));
        if (videoTime != null) {
            param.put("video_time", Long.toString(videoTime));
        }
        param.put("post_type", postType);
        param.put("live_status", live_status);

        param.put("entrance_of_post", entranceOfPost);
        param.put("entrance_of_post_id", entranceOfPostId);
        param.put("event_locale", locale);
        param.put("ver", "30");
        setParams(addShopLookSource(param));
        send();
    }
}
