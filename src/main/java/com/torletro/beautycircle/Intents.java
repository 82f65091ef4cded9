package com.torletro.beautycircle;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.Nullable;
import androidx.core.util.Consumer;

import com.torletro.you.activity.ChatDialogActivity;
import com.torletro.beautycircle.controller.activity.ConnectionHistoryActivity;
import com.torletro.beautycircle.controller.activity.CloudAlbumSettingActivity;
import com.torletro.beautycircle.controller.activity.CropImageActivity;
import com.torletro.beautycircle.controller.activity.EditFeedbackActivity;
import com.torletro.beautycircle.controller.activity.KeyValueInfoActivity;
import com.torletro.beautycircle.controller.activity.MainActivity;
import com.torletro.beautycircle.controller.activity.MeActivity;
import com.torletro.you.activity.ChatListActivity;
import com.torletro.beautycircle.controller.activity.PfSearchActivity;
import com.torletro.beautycircle.controller.activity.PostActivity;
import com.torletro.beautycircle.controller.activity.PostListActivity;
import com.torletro.beautycircle.controller.activity.PreferenceInfoActivity;
import com.torletro.beautycircle.controller.activity.PreferenceListActivity;
import com.torletro.beautycircle.controller.activity.PreviewFeedbackActivity;
import com.torletro.beautycircle.controller.activity.RegisterActivity;
import com.torletro.beautycircle.controller.activity.ShareInActivity;
import com.torletro.beautycircle.controller.activity.SystemInfoActivity;
import com.torletro.beautycircle.controller.activity.WebViewerActivity;
import com.torletro.beautycircle.controller.adapter.PostDataSource;
import com.torletro.beautycircle.model.MeTabItem;
import com.torletro.beautycircle.model.Post;
import com.torletro.beautycircle.model.network.NetworkFeedback;
import com.torletro.beautycircle.model.network.NetworkUser;
import com.torletro.beautycircle.utility.AccountManager;
import com.torletro.beautycircle.utility.LiveIntentUtils;
import com.renvivel.model.network.account.UserInfo;
import com.pf.common.utility.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.R;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.ActionUrlHelper;

/**
 * How the community's screens are opened: each method builds the intent a screen reads (its
 * extras) and starts it. Links (ybc://, ymk://, http) go through openUri, which picks the screen
 * from the link's host.
 */
public final class Intents {
    private static final String TAG = "Intents";

    /** Request code of the sign-in screen; it answers RESULT_LOGIN when the user signed in. */
    public static final int REQUEST_LOGIN = 48144;
    public static final int RESULT_LOGIN = 48256;

    /** The discover page's tabs. */
    public enum TabMode {
        TRENDING_MODE("trending"), FOLLOW_MODE("following");

        public final String pageType;

        TabMode(String pageType) {
            this.pageType = pageType;
        }
    }

    /** The notification page's tabs; the index is the page's tab number. */
    public enum NotificationTab {
        INVALID(-1), FOLLOWING(0), YOU(1), MESSAGES(2), ADVISORS(3);

        public final int index;

        NotificationTab(int index) {
            this.index = index;
        }
    }

    /**
     * The list a post page pages through when it is opened from a list (HasListAdapter): set just
     * before the page starts and taken by it once.
     */
    public static PostDataSource postListAdapter;

    /** Builds an intent for a screen and starts it from the context it was made with. */
    public static final class IntentBuilder {
        private final Context context;
        private final Intent intent = new Intent();

        private IntentBuilder(Context context) {
            this.context = context;
        }

        public static IntentBuilder of(Context context) {
            return new IntentBuilder(context);
        }

        public static IntentBuilder from(Activity activity) {
            return new IntentBuilder(activity);
        }

        public IntentBuilder setClass(Class<?> cls) {
            intent.setClass(context, cls);
            return this;
        }

        public IntentBuilder setAction(String action) {
            intent.setAction(action);
            return this;
        }

        public IntentBuilder setData(Uri data) {
            intent.setData(data);
            return this;
        }

        public IntentBuilder putExtras(@Nullable Bundle extras) {
            if (extras != null) {
                intent.putExtras(extras);
            }
            return this;
        }

        public Intent getIntent() {
            return intent;
        }

        /** Starts the screen; a context that is not an activity starts it in a new task. */
        public void start() {
            if (!(context instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
        }
    }

    private Intents() {
    }

    // ---- sign-in

    /**
     * Opens sign-in or sign-up. mode: 0 join with e-mail, 1 sign in, 2 with a social account;
     * source: which social account (1 Facebook, 2 Weibo, 5 WeChat). The caller gets RESULT_LOGIN
     * for REQUEST_LOGIN once the user is signed in.
     */
    public static void startRegistration(Activity activity, int mode, int source, int flags) {
        startRegistration(activity, mode, source, flags, false);
    }

    public static void startRegistration(Activity activity, int mode, int source, int flags, boolean isOneOnOne) {
        activity.startActivityForResult(new Intent(activity, RegisterActivity.class)
                .putExtra(RegisterActivity.EXTRA_MODE, mode)
                .putExtra(RegisterActivity.EXTRA_SOURCE, source)
                .putExtra(RegisterActivity.EXTRA_FLAGS, flags)
                .putExtra("IsOneOnOne", isOneOnOne), REQUEST_LOGIN);
    }

    /** Sign-in for an action that needs an account; title says why, when given. */
    public static void startLoginActivity(Activity activity, @Nullable String title, boolean isOneOnOne) {
        activity.startActivityForResult(new Intent(activity, RegisterActivity.class)
                .putExtra(RegisterActivity.EXTRA_MODE, 1)
                .putExtra("LoginTitle", title)
                .putExtra("IsOneOnOne", isOneOnOne), REQUEST_LOGIN);
    }

    // ---- main page, posts and lists

    /** The community's main page on the given tab. */
    public static void startMainActivity(Activity activity, MainActivity.TabPage tabPage) {
        activity.startActivity(new Intent(activity, MainActivity.class)
                .putExtra("TabPage", tabPage)
                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP));
    }

    private static Intent postIntent(Activity activity, boolean showTopPanel, int scrollPosition, @Nullable String sourceType,
                                     @Nullable String referrerCampaign, @Nullable String lSrc) {
        return new Intent(activity, PostActivity.class)
                .putExtra("ShowTopPanel", showTopPanel)
                .putExtra("ScrollPosition", scrollPosition)
                .putExtra("SourceType", sourceType)
                .putExtra("referrerCampaign", referrerCampaign)
                .putExtra("lSrc", lSrc);
    }

    /**
     * A post's page. sourceType: the app or page it is opened from; referrerCampaign: how (such as
     * "notification"); lSrc: the source reported with the post's events.
     */
    public static void openPostDetail(Activity activity, Long postId, boolean showTopPanel, int scrollPosition, @Nullable String sourceType,
                                      @Nullable String referrerCampaign, @Nullable String lSrc) {
        if (postId == null) {
            return;
        }
        activity.startActivity(postIntent(activity, showTopPanel, scrollPosition, sourceType, referrerCampaign, lSrc)
                .putExtra("PostId", postId.longValue()));
    }

    /** As openPostDetail, also with the source id, a link to open on the page, and how it slides in. */
    public static void startPostActivity(Activity activity, Long postId, boolean showTopPanel, int scrollPosition, @Nullable String sourceType,
                                         @Nullable String referrerCampaign, @Nullable String lSrc, @Nullable String sourceId, @Nullable Uri data,
                                         boolean slide, boolean backTargetFinish) {
        if (postId == null) {
            return;
        }
        activity.startActivity(postIntent(activity, showTopPanel, scrollPosition, sourceType, referrerCampaign, lSrc)
                .putExtra("PostId", postId.longValue())
                .putExtra("SourceId", sourceId)
                .setData(data)
                .putExtra("Slide", slide)
                .putExtra("backTargetFinish", backTargetFinish));
    }

    /** The post of a live show that has ended (its replay), told which live it was. */
    public static void openEndedLivePost(Activity activity, Long postId, boolean showTopPanel, int scrollPosition, @Nullable String sourceType,
                                         @Nullable String referrerCampaign, @Nullable String lSrc, @Nullable String liveId) {
        if (postId == null) {
            return;
        }
        activity.startActivity(postIntent(activity, showTopPanel, scrollPosition, sourceType, referrerCampaign, lSrc)
                .putExtra("PostId", postId.longValue())
                .putExtra("LiveId", parseLong(liveId)));
    }

    /** As openEndedLivePost, with the post itself (as JSON) instead of its id. */
    public static void openEndedLivePostJson(Activity activity, String postJson, boolean showTopPanel, int scrollPosition, @Nullable String sourceType,
                                             @Nullable String lSrc, @Nullable String liveId) {
        activity.startActivity(postIntent(activity, showTopPanel, scrollPosition, sourceType, null, lSrc)
                .putExtra("Post", postJson)
                .putExtra("LiveId", parseLong(liveId)));
    }

    /** A post's page, for a post already at hand. */
    public static void openPost(Activity activity, @Nullable Post post, @Nullable String sourceType, @Nullable String lSrc) {
        if (post == null) {
            return;
        }
        activity.startActivity(postIntent(activity, true, 0, sourceType, null, lSrc)
                .putExtra("PostId", post.postId != null ? post.postId : -1L)
                .putExtra("Post", post.toString()));
    }

    /** The post's page with its comments, the comment box focused when writeComment is set. */
    public static void openComments(Activity activity, @Nullable Post post, @Nullable String sourceType, boolean writeComment, int scrollPosition) {
        if (post == null) {
            return;
        }
        activity.startActivity(postIntent(activity, true, scrollPosition, sourceType, null, null)
                .putExtra("PostId", post.postId != null ? post.postId : -1L)
                .putExtra("Post", post.toString())
                .putExtra("WriteComment", writeComment));
    }

    /** A list of posts or users (PostListActivity), of the given kind. */
    public static void startPostListActivity(Activity activity, PostListActivity.PostListType type, boolean showTopBar) {
        activity.startActivity(new Intent(activity, PostListActivity.class)
                .putExtra("PostListType", type)
                .putExtra("ShowTopPanel", showTopBar));
    }

    /** The looks of a kind (such as "makeup"). */
    public static void openLookGallery(Activity activity, @Nullable String lookType, boolean isMyLooks, boolean showTopBar) {
        activity.startActivity(new Intent(activity, PostListActivity.class)
                .putExtra("PostListType", PostListActivity.PostListType.LOOK)
                .putExtra("LookType", lookType)
                .putExtra("IsMyLooks", isMyLooks)
                .putExtra("ShowTopPanel", showTopBar));
    }

    /** The posts of a circle type (such as the how-tos). */
    public static void startCircleType(Activity activity, @Nullable String typeName, @Nullable Long typeId, @Nullable String defaultType,
                                       boolean isFollowing, boolean showCreate, boolean hideTopBar, @Nullable String sourceType) {
        activity.startActivity(new Intent(activity, PostListActivity.class)
                .putExtra("PostListType", PostListActivity.PostListType.CIRCLE_TYPE)
                .putExtra("typeName", typeName)
                .putExtra("CircleTypeId", typeId != null ? typeId : -1L)
                .putExtra("DefaultType", defaultType)
                .putExtra("IsFollowing", isFollowing)
                .putExtra("ShowCreate", showCreate)
                .putExtra("ShowTopPanel", !hideTopBar)
                .putExtra("SourceType", sourceType));
    }

    /** The how-to posts (the tutorials), opened from the given app. */
    public static void startTutorial(Activity activity, @Nullable String sourceApp) {
        startCircleType(activity, null, null, "HOW-TO", false, false, false, sourceApp);
    }

    /** The posts about a product (SKU item): the post list of its discover info. */
    public static void startDiscover(Activity activity, @Nullable String discoverInfo, @Nullable String skuGuid, boolean showTopBar) {
        activity.startActivity(new Intent(activity, PostListActivity.class)
                .putExtra("PostListType", PostListActivity.PostListType.SKU)
                .putExtra("DiscoverInfo", discoverInfo)
                .putExtra("SkuGuid", skuGuid)
                .putExtra("ShowTopPanel", showTopBar));
    }

    /** Users of a list (followers, recommended, ...) of a user (or of the signed-in user). */
    public static void openUserList(Activity activity, NetworkUser.UserListType type, @Nullable Long userId, @Nullable String title) {
        activity.startActivity(new Intent(activity, PostListActivity.class)
                .putExtra("PostListType", PostListActivity.PostListType.USER_LIST)
                .putExtra("UserListType", type)
                .putExtra("UserId", userId != null ? userId : -1L)
                .putExtra("Title", title));
    }

    /** Users who liked a post or comment (targetType "Post" or "Comment"). */
    public static void openLikedUsers(Activity activity, String targetType, @Nullable Long targetId) {
        if (targetId == null) {
            return;
        }
        activity.startActivity(new Intent(activity, PostListActivity.class)
                .putExtra("PostListType", PostListActivity.PostListType.LIKED_USERS)
                .putExtra("TargetType", targetType)
                .putExtra("TargetId", targetId.longValue()));
    }

    // ---- making posts

    /** Makes a post (ShareInActivity) as the parameters describe. */
    public static void startShareIn(Activity activity, @Nullable Uri media, ShareInActivity.ShareInParam param, boolean backToPrevious, @Nullable Bundle extras) {
        final Intent intent = new Intent(activity, ShareInActivity.class)
                .putExtra("ShareInParam", param.toString())
                .putExtra("BackToPrevious", backToPrevious)
                .setData(media);
        if (extras != null) {
            intent.putExtras(extras);
        }
        activity.startActivity(intent);
    }

    /** Request code of circling a post (re-posting it into a circle of the user's). */
    public static final int REQUEST_CIRCLE_IT = 48157;

    /** Circles the post: the post editor opens on it; the caller gets RESULT_LOGIN with "ShareInPost". */
    public static void openCircleIt(Activity activity, Post post) {
        ShareInActivity.ShareInParam param = new ShareInActivity.ShareInParam();
        param.srcPost = post.postId;
        activity.startActivityForResult(new Intent(activity, ShareInActivity.class)
                .putExtra("ShareInParam", param.toString()), REQUEST_CIRCLE_IT);
    }

    /** Makes a post of the photo (a file or content URI). */
    public static void startCreatePost(Activity activity, @Nullable String imageUri) {
        activity.startActivity(new Intent(activity, ShareInActivity.class)
                .setData(imageUri != null ? Uri.parse(imageUri) : null));
    }

    /** Makes a post, picking its photos on the way. */
    public static void startCreatePostActivity(Activity activity, boolean pickPhotos) {
        activity.startActivity(new Intent(activity, ShareInActivity.class).putExtra("PickPhotos", pickPhotos));
    }

    /** Posts the photo (a file URI) to a challenge or event, with a title and text when given. */
    public static void openPostPhotoToChallenge(Activity activity, @Nullable String title, @Nullable String content, @Nullable String filePath,
                                                @Nullable String challengeId) {
        activity.startActivity(new Intent(activity, ShareInActivity.class)
                .putExtra("Title", title)
                .putExtra("Content", content)
                .putExtra("FilePath", filePath)
                .putExtra("ChallengeId", challengeId));
    }

    /** Posts a video to a challenge; the caller puts the file and the challenge on the intent. */
    public static void openPostVideoToChallenge(Activity activity, Consumer<Intent> setUp) {
        final Intent intent = new Intent(activity, ShareInActivity.class).putExtra("PostType", "VIDEO");
        setUp.accept(intent);
        activity.startActivity(intent);
    }

    // ---- users

    /** A user's page (MeActivity), on the given list. */
    public static void openUserPage(Activity activity, long userId, MeTabItem.MeListMode mode) {
        startUserProfileActivity(activity, userId, mode, null);
    }

    public static void startUserProfileActivity(Activity activity, long userId, MeTabItem.MeListMode mode, @Nullable String tabName) {
        activity.startActivity(new Intent(activity, MeActivity.class)
                .putExtra("UserId", userId)
                .putExtra("MeListMode", mode)
                .putExtra("tab", tabName));
    }

    /** As startUserProfileActivity, with the source it is opened from. */
    public static void openUserProfile(Activity activity, long userId, MeTabItem.MeListMode mode, @Nullable String tabName, @Nullable String sourceType,
                                       @Nullable String sourceId, boolean showTopBar) {
        activity.startActivity(new Intent(activity, MeActivity.class)
                .putExtra("UserId", userId)
                .putExtra("MeListMode", mode)
                .putExtra("tab", tabName)
                .putExtra("SourceType", sourceType)
                .putExtra("SourceId", sourceId)
                .putExtra("ShowTopPanel", showTopBar));
    }

    /**
     * The signed-in user's profile, opening the editor of one part: 2 the name, 3 about me, 9 the
     * user id. The caller gets the result for requestCode-less calls in onResume.
     */
    public static void startEditProfile(Activity activity, int editMode) {
        activity.startActivity(new Intent(activity, MeActivity.class)
                .putExtra("UserId", AccountManager.getUserId() != null ? AccountManager.getUserId() : -1L)
                .putExtra(MeActivity.EXTRA_EDIT_MODE, editMode));
    }

    public static void startBeautyProfile(Activity activity, int page) {
        startEditProfile(activity, MeActivity.EDIT_BEAUTY_PROFILE);
    }

    public static void startEmailSubscriptions(Activity activity) {
        startEditProfile(activity, MeActivity.EDIT_EMAIL_SUBSCRIPTIONS);
    }

    public static void startChangePassword(Activity activity) {
        startEditProfile(activity, MeActivity.EDIT_PASSWORD);
    }

    /** The cloud album's settings: the album on or off, automatic backup. */
    public static void startCloudAlbumSetting(Activity activity) {
        activity.startActivity(new Intent(activity, CloudAlbumSettingActivity.class));
    }

    /** Asks the user to verify the account's e-mail (from the page named). */
    public static void startEmailVerify(Activity activity, @Nullable String fromPage) {
        activity.startActivity(new Intent(activity, MeActivity.class)
                .putExtra("UserId", AccountManager.getUserId() != null ? AccountManager.getUserId() : -1L)
                .putExtra(MeActivity.EXTRA_EDIT_MODE, MeActivity.EDIT_VERIFY_EMAIL)
                .putExtra("SourceType", fromPage));
    }

    /** Reports a user (the reasons are asked on the user's page). */
    public static void openReportUser(Activity activity, long userId, @Nullable String sourceType) {
        activity.startActivity(new Intent(activity, MeActivity.class)
                .putExtra("UserId", userId)
                .putExtra(MeActivity.EXTRA_EDIT_MODE, MeActivity.REPORT_USER)
                .putExtra("SourceType", sourceType));
    }

    /** The page the server gives for deleting the account; the caller gets requestCode back. */
    public static void startDeleteAccount(Activity activity, String url, int requestCode) {
        activity.startActivityForResult(webViewIntent(activity, url, activity.getString(R.string.bc_user_delete_account), false), requestCode);
    }

    /** Crops the photos (for an avatar or a cover, as settings says); the result comes to requestCode. */
    public static void startCropImage(Activity activity, ArrayList<Uri> imageUris, CropImageActivity.CropSettings settings, int requestCode) {
        activity.startActivityForResult(new Intent(activity, CropImageActivity.class)
                .putParcelableArrayListExtra("ImageUris", imageUris)
                .putExtra("CropSettings", settings), requestCode);
    }

    // ---- search

    /** The search page; showKeyboard puts the cursor in the search box. */
    public static void openSearch(Activity activity, boolean showKeyboard) {
        startTagSearchActivity(activity, showKeyboard, null, false, null);
    }

    /**
     * The search page for a keyword or hash tag (isHashTag); sourceType is reported with the search.
     */
    public static void startTagSearchActivity(Activity activity, boolean showKeyboard, @Nullable String keyword, boolean isHashTag, @Nullable String sourceType) {
        activity.startActivity(new Intent(activity, PfSearchActivity.class)
                .putExtra("ShowKeyboard", showKeyboard)
                .putExtra("SearchKeyword", keyword)
                .putExtra("hashTag", isHashTag ? keyword : null)
                .putExtra("sourceType", sourceType));
    }

    /**
     * The look's tags to edit (LookSharingActivity: request 48169, the edited list comes back in
     * "smartTags"). No tag editor screen exists: the community's search page opens on its hash
     * tags, with the current tags passed along; leaving it keeps them.
     */
    public static void startSmartTags(Activity activity, ArrayList<String> tags) {
        activity.startActivityForResult(new Intent(activity, PfSearchActivity.class)
                .putStringArrayListExtra("smartTags", tags), 48169);
    }

    // ---- chat

    /** The user's messages: requests and chats (or sign-in first when no one is signed in). */
    public static void openMessageList(Activity activity, @Nullable UserInfo userInfo) {
        if (userInfo == null) {
            startLoginActivity(activity, null, false);
            return;
        }
        activity.startActivity(new Intent(activity, ChatListActivity.class).putExtra("UserId", userInfo.id));
    }

    /** A chat with the user. */
    public static void openChat(Activity activity, long userId, @Nullable String displayName) {
        activity.startActivity(new Intent(activity, ChatDialogActivity.class)
                .putExtra("UserId", userId)
                .putExtra("DisplayName", displayName));
    }

    // ---- live shows

    /** A live show of a brand channel (opened by its channel name). */
    public static void openLive(Activity activity, String channelName, @Nullable String sourceType) {
        LiveIntentUtils.setLiveLogInfo(null, sourceType);
        LiveIntentUtils.openMostViewedLive(Collections.singletonList(channelName), activity);
    }

    /** A live show by its id. */
    public static void openLiveRoom(Activity activity, @Nullable String liveId, @Nullable String sourceType) {
        final long id = parseLong(liveId);
        if (id > 0) {
            LiveIntentUtils.openLiveRoomByIdFrom(activity, id, sourceType);
        }
    }

    // ---- web pages and links

    private static Intent webViewIntent(Activity activity, String url, @Nullable String title, boolean showShare) {
        return new Intent(activity, WebViewerActivity.class)
                .putExtra("RedirectUrl", url)
                .putExtra("Title", title)
                .putExtra("ShowShare", showShare);
    }

    /**
     * A web page in the app's viewer. pageType and postId tell the viewer what the page is about
     * (0 for a plain page).
     */
    public static void openWebView(Activity activity, @Nullable String url, int pageType, long postId, @Nullable String title, boolean showShare) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        activity.startActivity(webViewIntent(activity, url, title, showShare)
                .putExtra("PageType", pageType)
                .putExtra("PostId", postId));
    }

    /** As openWebView for a link, with the source it is opened from and how the viewer looks. */
    public static void openWebView(Activity activity, @Nullable Uri uri, @Nullable String sourceType, @Nullable String title, boolean showTopBar,
                                   boolean showShare, @Nullable String sourceId, long postId, boolean pullToRefresh) {
        if (uri == null) {
            return;
        }
        activity.startActivity(webViewIntent(activity, uri.toString(), title, showShare)
                .putExtra("SourceType", sourceType)
                .putExtra("ShowTopPanel", showTopBar)
                .putExtra("SourceId", sourceId)
                .putExtra("PostId", postId)
                .putExtra("PULL_TO_REFRESH", pullToRefresh));
    }

    /** A product's page (a web page), with the source reported on it. */
    public static void openProductPage(Activity activity, @Nullable String url, @Nullable String sourceType) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        activity.startActivity(webViewIntent(activity, url, null, true).putExtra("SourceType", sourceType));
    }

    public static boolean openUri(Activity activity, @Nullable Uri uri) {
        return openUri(activity, uri, null, null);
    }

    public static boolean openUri(Activity activity, @Nullable String url, @Nullable String source, @Nullable String medium) {
        return !TextUtils.isEmpty(url) && openUri(activity, Uri.parse(url), source, medium);
    }

    /**
     * Opens a link: a community link (ybc://) on its screen, an app link (ymk://) through the
     * app's router, a web page in the viewer, anything else in the app that handles it. source and
     * medium are told to the screen opened. False when nothing could open it.
     */
    public static boolean openUri(Activity activity, @Nullable Uri uri, @Nullable String source, @Nullable String medium) {
        if (activity == null || uri == null || uri.getScheme() == null) {
            return false;
        }
        final String scheme = uri.getScheme();
        if (isBcScheme(activity, scheme)) {
            return openBcUri(activity, uri, source, medium);
        }
        if (scheme.equals(activity.getString(R.string.appscheme))) {
            try {
                ActionUrlHelper.startActivityByActionUrl(uri.toString(), activity, activity.getIntent(), false);
                return true;
            } catch (Throwable e) {
                Log.warn(TAG, "cannot open " + uri + ": " + e);
                return false;
            }
        }
        if ("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme)) {
            activity.startActivity(webViewIntent(activity, uri.toString(), null, true)
                    .putExtra("SourceType", source)
                    .putExtra("referrerCampaign", medium));
            return true;
        }
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, uri));
            return true;
        } catch (ActivityNotFoundException e) {
            Log.warn(TAG, "no app for " + uri);
            return false;
        }
    }

    private static boolean isBcScheme(Context context, String scheme) {
        return scheme.equals(context.getString(R.string.bc_scheme)) || scheme.equals(context.getString(R.string.bc_scheme2))
                || scheme.equals(context.getString(R.string.appscheme_bc_ybc));
    }

    /** ybc://<host>/<id>: a post, a user, a search, a live show or a page of the main screen. */
    private static boolean openBcUri(Activity activity, Uri uri, @Nullable String source, @Nullable String medium) {
        final String host = uri.getHost() != null ? uri.getHost() : "";
        final List<String> segments = uri.getPathSegments();
        final String id = !segments.isEmpty() ? segments.get(0) : uri.getQueryParameter("id");
        if (host.equals(activity.getString(R.string.bc_host_post))) {
            final long postId = parseLong(id);
            if (postId > 0) {
                openPostDetail(activity, postId, true, 0, source, medium, source);
                return true;
            }
        } else if (host.equals(activity.getString(R.string.bc_host_profile))) {
            final long userId = parseLong(id);
            if (userId > 0) {
                openUserPage(activity, userId, MeTabItem.MeListMode.Unknown);
                return true;
            }
        } else if (host.equals(activity.getString(R.string.bc_host_search)) || host.equals(activity.getString(R.string.bc_host_search_tag))) {
            startTagSearchActivity(activity, false, uri.getQueryParameter("keyword") != null ? uri.getQueryParameter("keyword") : id,
                    host.equals(activity.getString(R.string.bc_host_search_tag)), source);
            return true;
        } else if (host.equals(activity.getString(R.string.bc_host_live))) {
            if (parseLong(id) > 0) {
                openLiveRoom(activity, id, source);
                return true;
            }
        } else if (host.equals(activity.getString(R.string.bc_host_bc_message)) || host.equals(activity.getString(R.string.bc_host_messages))) {
            openMessageList(activity, AccountManager.getUserInfo());
            return true;
        } else if (host.equals(activity.getString(R.string.bc_host_notifications))) {
            startMainActivity(activity, MainActivity.TabPage.NOTIFICATION);
            return true;
        } else if (host.equals(activity.getString(R.string.bc_host_main)) || host.equals(activity.getString(R.string.bc_host_discover))
                || host.equals(activity.getString(R.string.bc_host_feed))) {
            startMainActivity(activity, MainActivity.TabPage.DISCOVERY);
            return true;
        }
        Log.warn(TAG, "unknown community link " + uri);
        return false;
    }

    /** Keeps where the screen was opened from (SourceType, SourceId) for its events. */
    public static void processIntent(@Nullable Intent intent) {
        if (intent == null) {
            return;
        }
        String sourceType = intent.getStringExtra("SourceType");
        if (TextUtils.isEmpty(sourceType)) {
            sourceType = intent.getStringExtra("sourceType");
        }
        if (!TextUtils.isEmpty(sourceType)) {
            BaseActivity.setSource(sourceType, intent.getStringExtra("SourceId"));
        }
    }

    /** Plays a video (or shows an image) in the app that handles its type (2: video). */
    public static void viewMedia(Activity activity, String url, int mediaType) {
        final Intent intent = new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.parse(url), mediaType == 2 ? "video/*" : "image/*");
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            openUri(activity, url, null, null);
        }
    }

    /** A YouTube video, in the YouTube app when there is one, else its page. */
    public static void viewYouTubeVideo(Activity activity, String videoId, String url) {
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("vnd.youtube:" + videoId)));
        } catch (ActivityNotFoundException e) {
            openUri(activity, url, null, null);
        }
    }

    // ---- feedback

    public static void startFeedback(Activity activity, int rating, NetworkFeedback.FeedbackConfig config) {
        activity.startActivity(new Intent(activity, EditFeedbackActivity.class)
                .putExtra("FeedbackConfig", config)
                .putExtra("ratingValue", rating));
    }

    /** Feedback with the page layouts the caller gives for writing and previewing. */
    public static void startEditFeedback(Activity activity, NetworkFeedback.FeedbackConfig config, int editLayout, int previewLayout) {
        activity.startActivity(new Intent(activity, EditFeedbackActivity.class)
                .putExtra("FeedbackConfig", config)
                .putExtra("feedbackEditRes", editLayout)
                .putExtra("feedbackPreviewRes", previewLayout)
                .putExtra("skipPreviewPage", false));
    }

    public static void startPreviewFeedback(Activity activity, NetworkFeedback.FeedbackConfig config, String description, String contactEmail,
                                            ArrayList<Uri> attachments, int previewLayout, boolean singlePageFlow, @Nullable String extraFilesZip) {
        activity.startActivity(previewFeedbackIntent(activity, config, description, contactEmail, attachments, singlePageFlow, extraFilesZip)
                .putExtra("feedbackPreviewRes", previewLayout));
    }

    public static void startPreviewFeedbackWithTopBar(Activity activity, int topBarStyle, NetworkFeedback.FeedbackConfig config, String description,
                                                      String contactEmail, ArrayList<Uri> attachments, boolean singlePageFlow, @Nullable String extraFilesZip) {
        activity.startActivity(previewFeedbackIntent(activity, config, description, contactEmail, attachments, singlePageFlow, extraFilesZip)
                .putExtra("TopBarStyle", topBarStyle));
    }

    private static Intent previewFeedbackIntent(Activity activity, NetworkFeedback.FeedbackConfig config, String description, String contactEmail,
                                                ArrayList<Uri> attachments, boolean singlePageFlow, @Nullable String extraFilesZip) {
        return new Intent(activity, PreviewFeedbackActivity.class)
                .putExtra("FeedbackConfig", config)
                .putExtra("FeedbackDescription", description)
                .putExtra("FeedbackContactEmail", contactEmail)
                .putParcelableArrayListExtra("FeedbackAttachments", attachments)
                .putExtra("SinglePageFlow", singlePageFlow)
                .putExtra("extraFilesInZip", extraFilesZip);
    }

    // ---- developer pages

    public static void openDeviceInfo(Activity activity, @Nullable Float benchmarkCpuFps, @Nullable Integer yearClass) {
        activity.startActivity(new Intent(activity, SystemInfoActivity.class)
                .putExtra("benchmarkCpuFps", benchmarkCpuFps != null ? benchmarkCpuFps : -1f)
                .putExtra("deviceYearClass", yearClass != null ? yearClass : -2));
    }

    public static void openNetworkHistory(Activity activity, ArrayList requests) {
        ConnectionHistoryActivity.setConnections(requests);
        activity.startActivity(new Intent(activity, ConnectionHistoryActivity.class));
    }

    public static void openPreferenceReader(Activity activity, ArrayList<String> hotPrefs) {
        activity.startActivity(new Intent(activity, PreferenceListActivity.class).putStringArrayListExtra("PrefHotList", hotPrefs));
    }

    public static void openPreferenceInfo(Activity activity, String prefName) {
        activity.startActivity(new Intent(activity, PreferenceInfoActivity.class).putExtra("PrefTagName", prefName));
    }

    /** The community's expert page: its own preferences ("BeautyCircle"), to read and edit. */
    public static void openBcExpert(Activity activity) {
        openPreferenceInfo(activity, com.torletro.beautycircle.model.PreferenceKey.BEAUTY_CIRCLE);
    }

    /** Shows "k=v;k=v" text as a table (entry separator, key-value separator). */
    public static void showKeyValuePairs(Activity activity, String title, String raw, String entrySeparator, String keyValueSeparator) {
        activity.startActivity(new Intent(activity, KeyValueInfoActivity.class)
                .putExtra("PrefTagName", title)
                .putExtra("KeyValueRaw", raw)
                .putExtra("KeyValueOn", entrySeparator)
                .putExtra("KeyValueWithKeyValueSeparator", keyValueSeparator));
    }

    private static long parseLong(@Nullable String value) {
        try {
            return value != null ? Long.parseLong(value.trim()) : 0L;
        } catch (NumberFormatException e) {
            return 0L;
        }
    }
}
