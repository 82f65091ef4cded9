/*
 * Shows one user's profile: a header with name, avatar, follow and more buttons and counts, above
 * a paged list of that user's posts. onCreate reads the user id and source from the arguments and
 * registers followListener. onResume and onPageShown call loadUser when refreshNeeded is set, and
 * onResume also does so when no user info is held. loadUser starts UserInfoTask, which writes back
 * through the static accessors; onUserInfoLoaded then redraws the header and restarts the post
 * list. Every header change goes to the UI thread through runOnUi, which drops it when the
 * fragment has no activity.
 */
package com.torletro.beautycircle.controller.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.renvivel.model.network.account.MeADPager;
import com.renvivel.model.network.account.UserInfo;
import com.torletro.beautycircle.controller.activity.MainActivity;
import com.torletro.beautycircle.controller.adapter.PfBasePostListAdapter;
import com.torletro.beautycircle.model.MeTabItem;
import com.torletro.beautycircle.model.Post;
import com.torletro.beautycircle.model.network.NetworkPost;
import com.torletro.beautycircle.model.network.NetworkUser;
import com.torletro.beautycircle.utility.AccountManager;
import com.torletro.beautycircle.utility.RefreshManager;
import com.pf.common.utility.Log;
import com.pf.common.utility.PromisedTask;

import java.util.ArrayList;
import java.util.List;

import app.network.response.BaseResponse;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.R;

/**
 * A user's page (the "me" tab of the main page, or MeActivity for any user): the header with the
 * avatar, name and counts, a follow button on other users' pages and a menu to report or block
 * them, and the user's posts. The user info is loaded by UserInfoTask; the task and the small
 * runnables and listeners beside it reach this page's state through the static accessors below.
 */
public class DebugPanelFragment extends BasePagingFragment {
    private static final String TAG = "PfPageMeFragment";

    /** What the header shows. */
    public static final class HeaderState {
        public final String displayName;
        @Nullable
        public final android.net.Uri avatar;
        public final boolean ownProfile;
        public final boolean loggedIn;
        public final boolean followed;

        /**
         * getHeaderState builds a fresh one from the current UserInfo each time the header is
         * refreshed.
         */
        public HeaderState(String displayName, @Nullable android.net.Uri avatar, boolean ownProfile, boolean loggedIn, boolean followed) {
            this.displayName = displayName;
            this.avatar = avatar;
            this.ownProfile = ownProfile;
            this.loggedIn = loggedIn;
            this.followed = followed;
        }
    }

    /** The header over the user's lists: shows a HeaderState and the counts. */
    public static class ProfileHeaderView extends LinearLayout {
        @Nullable
        public HeaderState state;

        public ProfileHeaderView(Context context) {
            super(context);
        }

        public ProfileHeaderView(Context context, @Nullable android.util.AttributeSet attrs) {
            super(context, attrs);
        }

        /**
         * Each child is looked up by id and skipped when the layout lacks it. The follow button
         * hides on the own profile. The more button needs both another user and a sign-in; for
         * example, ownProfile false with loggedIn false still hides it.
         */
        public void applyHeaderState(HeaderState state) {
            this.state = state;
            TextView name = findViewById(R.id.bc_me_name);
            if (name != null) {
                name.setText(state.displayName);
            }
            ImageView avatar = findViewById(R.id.bc_me_avatar);
            if (avatar != null) {
                Glide.with(avatar).load(state.avatar).into(avatar);
            }
            TextView follow = findViewById(R.id.bc_me_follow_btn);
            if (follow != null) {
                follow.setVisibility(state.ownProfile ? GONE : VISIBLE);
                follow.setSelected(state.followed);
                // The label is picked from two string resources according to the followed flag,
                // which also sets the button's selected state.
                follow.setText(state.followed ? R.string.bc_user_profile_following : R.string.bc_user_profile_follow);
            }
            View more = findViewById(R.id.bc_me_more_btn);
            if (more != null) {
                more.setVisibility(state.ownProfile || !state.loggedIn ? GONE : VISIBLE);
            }
        }

        /**
         * The count is written as a plain decimal number, so 1200 shows as "1200".
         */
        public void setCount(int viewId, int count) {
            TextView view = findViewById(viewId);
            if (view != null) {
                view.setText(String.valueOf(count));
            }
        }
    }

    /** A part of the page fed with the user info (the first one shows the user's own list). */
    public static class ProfileSection {
        public final MeADPager.DisplayType displayType;
        @Nullable
        public UserInfo userInfo;
        public boolean loggedIn;
        public boolean ownProfile;

        public ProfileSection(MeADPager.DisplayType displayType) {
            this.displayType = displayType;
        }

        public MeADPager.DisplayType getDisplayType() {
            return displayType;
        }

        /**
         * notifySections overwrites all three fields at once, each time with the same values for
         * every section.
         */
        public void updateSection(@Nullable UserInfo userInfo, boolean loggedIn, boolean ownProfile) {
            this.userInfo = userInfo;
            this.loggedIn = loggedIn;
            this.ownProfile = ownProfile;
        }
    }

    /** The user's posts. */
    public static class UserPostsAdapter extends PfBasePostListAdapter {
        public final DebugPanelFragment fragment;

        public UserPostsAdapter(DebugPanelFragment fragment, ViewGroup list) {
            // requireActivity throws if the fragment is not attached, so the adapter can only be
            // built from onCreateView onward.
            super(fragment.requireActivity(), list, R.layout.bc_view_item_post, null, fragment.new AdapterCallback(), true);
            this.fragment = fragment;
            pageName = "Me";
        }

        @Nullable
        @Override
        public BaseResponse<Post> loadPosts(int offset, int limit, boolean refresh) {
            // An id of 0 or below means the signed-in user is not known yet, so no request is made
            // and no page is returned.
            long id = fragment.shownUserId();
            if (id <= 0) {
                return null;
            }
            try {
                // On refresh null is sent in place of the base adapter's seq; otherwise seq goes
                // with the requested limit, and offset is not passed.
                return NetworkPost.listUserPosts(id, null, null, AccountManager.getAccountToken(), refresh ? null : seq, limit).get2();
            } catch (Exception e) {
                // Any failure of the call is logged under TAG and reported to the base adapter as
                // no page.
                Log.errorThrowable(TAG, "listUserPosts", e);
                return null;
            }
        }
    }

    // ---- state (reached by the page's tasks through the accessors)

    /** The user shown; -1 is the signed-in user. */
    public long userId = -1;
    /**
     * The info the header draws from; it is null before the first load and is cleared when the
     * signed-in user's own tab finds no sign-in.
     */
    @Nullable
    public UserInfo userInfo;
    @Nullable
    public UserInfo pendingUserInfo;
    @Nullable
    public UserInfo latestUserInfo;
    @Nullable
    public PromisedTask<?, ?, UserInfo> userTask;
    /**
     * Shared with UserInfoTask through getLock.
     */
    public final Object lock = new Object();
    /**
     * Written by the task through setSelfProfile. Read through isOwnProfile, it decides whether
     * the follow button shows, and getHeaderState copies it into the header state.
     */
    public boolean selfProfile = true;
    /**
     * Starts true so the first resume loads. followListener sets it again after any follow change,
     * and onUserInfoLoaded clears it only when a user arrives.
     */
    public boolean refreshNeeded = true;
    public boolean updating;
    public boolean fetchSucceeded = true;
    public boolean userMissing;
    public boolean pendingClick;
    public boolean loadingState;
    public boolean refreshingFlag;
    @Nullable
    public MeTabItem.MeListMode displayedUser;
    public MeTabItem.MeListMode defaultUser = MeTabItem.MeListMode.Post;
    @Nullable
    public String sourceType;
    @Nullable
    public String sourceId;
    @Nullable
    public String pageSource;
    /**
     * The counts default to 0, and their setters store a null Integer as 0. The post, following
     * and follower counts are also drawn in the header through showCount.
     */
    public int productFeatureCount, postCount, photoCount, likedCount, followingCount, followerCount, lookCount, templateCount;
    public int badgeCount;
    public int circleCount, likedTargetCount;
    /** The lists already loaded per tab; dropped when the user changes. */
    @Nullable
    public Object postCountCache, likeCache, followCache, photoCache, videoCache, templateCache, circleCache, lanteTor;
    @Nullable
    public List<String> eventImages;
    /**
     * onCreate adds the single Me section, and notifySections pushes the user info to every
     * section in the list.
     */
    public final List<ProfileSection> profileSections = new ArrayList<>();
    @Nullable
    public List<MeTabItem.MeListMode> profileTabs;
    /**
     * Also handed to the base class as headerView. It is null until onCreateView runs.
     */
    @Nullable
    public ProfileHeaderView tabScrollView;
    @Nullable
    public View loadingView;
    /** The page's root view; count callbacks post to it. */
    @Nullable
    public View contentView;

    /**
     * Any follow change broadcast on followChangeEvent, including one this page makes, marks the
     * page for reload on the next resume or page show.
     */
    public final RefreshManager.RefreshListener followListener = new RefreshManager.RefreshListener() {
        @Override
        public void onRefreshEvent(Bundle data) {
            refreshNeeded = true;
        }
    };

    /**
     * A userId of -1 shows the signed-in user; the source strings are stored as given, and null is
     * allowed.
     */
    public static DebugPanelFragment newInstance(long userId, @Nullable String sourceType, @Nullable String sourceId) {
        DebugPanelFragment fragment = new DebugPanelFragment();
        Bundle args = new Bundle();
        args.putLong("UserId", userId);
        args.putString("SourceType", sourceType);
        args.putString("SourceId", sourceId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            // A missing UserId reads as -1, the signed-in user.
            userId = args.getLong("UserId", -1);
            sourceType = args.getString("SourceType");
            sourceId = args.getString("SourceId");
        }
        // pageSource starts out equal to the source type passed in.
        pageSource = sourceType;
        profileSections.add(new ProfileSection(MeADPager.DisplayType.Me));
        RefreshManager.followChangeEvent.addListener(followListener);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.bc_fragment_me, container, false);
        contentView = rootView;
        tabScrollView = rootView.findViewById(R.id.me_tab_scroll_view);
        headerView = tabScrollView;
        loadingView = rootView.findViewById(R.id.bc_me_loading);
        View follow = rootView.findViewById(R.id.bc_me_follow_btn);
        // bc_fragment_me must contain the follow and more buttons; a missing one throws
        // NullPointerException here because neither lookup is null-checked.
        follow.setOnClickListener(v -> toggleFollow());
        rootView.findViewById(R.id.bc_me_more_btn).setOnClickListener(new MoreMenuClickListener(this));
        listView = rootView.findViewById(R.id.bc_list_view);
        adapter = new UserPostsAdapter(this, listView);
        // The footer layout is set right after the adapter is built, before any page loads.
        adapter.setFooterLayout(R.layout.bc_view_pf_footer);
        return rootView;
    }

    @Override
    public void onDestroy() {
        // Removal mirrors the registration in onCreate, so the static followChangeEvent stops
        // calling this page once it is destroyed.
        RefreshManager.followChangeEvent.removeListener(followListener);
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads when a refresh was asked for or nothing has loaded yet, e.g. on the first
        // resume, or after a fetch whose null result left refreshNeeded true.
        if (refreshNeeded || userInfo == null) {
            loadUser();
        }
    }

    @Override
    public void onPageShown(int pageIdx) {
        super.onPageShown(pageIdx);
        // Unlike onResume, showing the page in a pager reloads only on refreshNeeded, so a loaded
        // user is kept when nothing changed.
        if (refreshNeeded) {
            loadUser();
        }
    }

    /** Loads the user info (and, once it is known, the user's posts). */
    public void loadUser() {
        // On the own tab with no sign-in, no request is made: the info is cleared, and
        // refreshHeader then finds no user and leaves the views as they are.
        if (userId == -1 && !isLoggedIn(this)) {
            userInfo = null;
            refreshHeader(this);
            return;
        }
        // UserInfoTask reports back through the accessors grouped below for it.
        new UserInfoTask(this, true).execute2(null);
    }

    /** The id of the user shown, or 0 before it is known. */
    public long shownUserId() {
        // An explicit id wins. For the signed-in user (-1) the account's id is used, or 0 when no
        // one is signed in, which makes loadPosts skip its request.
        if (userId != -1) {
            return userId;
        }
        Long me = AccountManager.getUserId();
        return me != null ? me : 0L;
    }

    public void toggleFollow() {
        // userInfo is captured at tap time, so the reply updates that object even if the page has
        // loaded another user since.
        final UserInfo shown = userInfo;
        final Activity activity = getActivity();
        if (shown == null || activity == null) {
            return;
        }
        // The follow or unfollow call runs only inside onSuccess, once a token is at hand.
        AccountManager.requestAccountToken(activity, new AccountManager.LoginCallback() {
            @Override
            public void onSuccess(String token) {
                // The new state is the opposite of the current one; a null isFollowed counts as
                // not followed, so that tap follows.
                final boolean follow = !Boolean.TRUE.equals(shown.isFollowed);
                PromisedTask<?, ?, Void> task = follow ? NetworkUser.followUser(token, shown.id) : NetworkUser.unfollowUser(token, shown.id);
                task.chainTo(new PromisedTask.ResultTask<Void>() {
                    @Override
                    public void onResult(Void result) {
                        shown.isFollowed = follow;
                        if (shown.followerCount != null) {
                            // The follower count moves by one with the new state, e.g. 10 becomes
                            // 11 on follow; a null count stays null.
                            shown.followerCount += follow ? 1 : -1;
                        }
                        Bundle event = new Bundle();
                        event.putLong("UserId", shown.id);
                        event.putBoolean("Followed", follow);
                        // The broadcast also reaches this page's own followListener and sets
                        // refreshNeeded, so the next resume or page show reloads from the server.
                        RefreshManager.followChangeEvent.refresh(event);
                        // The header is redrawn from the updated object, which the header reads
                        // because it is still the page's userInfo.
                        activity.runOnUiThread(() -> refreshHeader(DebugPanelFragment.this));
                    }
                });
            }
        });
    }

    public void setCounts(int circles, int likedTargets) {
        // These two counts are only stored; nothing here draws them.
        circleCount = circles;
        likedTargetCount = likedTargets;
    }

    // ---- accessors used by UserInfoTask and its helpers

    public static Object getLock(DebugPanelFragment f) {
        return f.lock;
    }

    public static long getUserId(DebugPanelFragment f) {
        return f.userId;
    }

    @Nullable
    public static UserInfo getUserInfo(DebugPanelFragment f) {
        return f.userInfo;
    }

    public static void setUserInfo(DebugPanelFragment f, @Nullable UserInfo info) {
        f.userInfo = info;
    }

    @Nullable
    public static UserInfo getPendingUserInfo(DebugPanelFragment f) {
        return f.pendingUserInfo;
    }

    public static void setPendingUserInfo(DebugPanelFragment f, @Nullable UserInfo info) {
        f.pendingUserInfo = info;
    }

    public static void setLatestUserInfo(DebugPanelFragment f, @Nullable UserInfo info) {
        f.latestUserInfo = info;
    }

    @Nullable
    public static PromisedTask<?, ?, UserInfo> getUserTask(DebugPanelFragment f) {
        return f.userTask;
    }

    public static void setUserTask(DebugPanelFragment f, @Nullable PromisedTask<?, ?, UserInfo> task) {
        f.userTask = task;
    }

    public static void setSelfProfile(DebugPanelFragment f, boolean self) {
        f.selfProfile = self;
    }

    public static boolean isOwnProfile(DebugPanelFragment f) {
        return f.selfProfile;
    }

    /** Another user's page shows the report and block menu. */
    public static boolean isOwnProfileMenu(@Nullable UserInfo info) {
        // Returns true for a loaded user other than the signed-in one, e.g. ids 7 and 5, and true
        // for any user when no one is signed in; it returns false for null info.
        Long me = AccountManager.getUserId();
        return info != null && (me == null || info.id != me);
    }

    public static boolean isLoggedIn(DebugPanelFragment f) {
        String token = AccountManager.getAccountToken();
        // An empty token counts as signed out, the same as no token.
        return token != null && !token.isEmpty();
    }

    /** The signed-in user's own tab of the main page. */
    public static boolean isMeTab(DebugPanelFragment f) {
        // Both conditions are needed: the signed-in user (-1) and a MainActivity host.
        return f.userId == -1 && f.getActivity() instanceof MainActivity;
    }

    public static boolean isRefreshNeeded(DebugPanelFragment f) {
        return f.refreshNeeded;
    }

    public static void setUpdating(DebugPanelFragment f, boolean updating) {
        f.updating = updating;
    }

    public static void setFetchSucceeded(DebugPanelFragment f, boolean succeeded) {
        f.fetchSucceeded = succeeded;
    }

    public static void setUserMissing(DebugPanelFragment f, boolean missing) {
        f.userMissing = missing;
    }

    public static boolean isPendingClick(DebugPanelFragment f) {
        return f.pendingClick;
    }

    public static void setPendingClick(DebugPanelFragment f, boolean pending) {
        f.pendingClick = pending;
    }

    /** Loading done (true) or waiting for sign-in (false): the spinner goes away either way. */
    public static void setLoadingState(final DebugPanelFragment f, final boolean loaded) {
        // The flag is written at once, while the spinner is hidden later on the UI thread, or not
        // at all if the fragment has no activity.
        f.loadingState = loaded;
        f.runOnUi(() -> {
            if (f.loadingView != null) {
                f.loadingView.setVisibility(View.GONE);
            }
        });
    }

    public static void setRefreshingFlag(DebugPanelFragment f, boolean refreshing) {
        f.refreshingFlag = refreshing;
    }

    @Nullable
    public static MeTabItem.MeListMode getDisplayedUser(DebugPanelFragment f) {
        return f.displayedUser;
    }

    public static void setDisplayedUser(DebugPanelFragment f, @Nullable MeTabItem.MeListMode mode) {
        f.displayedUser = mode;
    }

    public static MeTabItem.MeListMode getDefaultUser(DebugPanelFragment f) {
        return f.defaultUser;
    }

    @Nullable
    public static String getSourceType(DebugPanelFragment f) {
        return f.sourceType;
    }

    @Nullable
    public static String getSourceId(DebugPanelFragment f) {
        return f.sourceId;
    }

    @Nullable
    public static String getPageSource(DebugPanelFragment f) {
        return f.pageSource;
    }

    public static List<ProfileSection> getProfileSections(DebugPanelFragment f) {
        return f.profileSections;
    }

    @Nullable
    public static List<MeTabItem.MeListMode> getProfileTabs(DebugPanelFragment f) {
        return f.profileTabs;
    }

    @Nullable
    public static ProfileHeaderView getTabScrollView(DebugPanelFragment f) {
        return f.tabScrollView;
    }

    @Nullable
    public static View getLoadingView(DebugPanelFragment f) {
        return f.loadingView;
    }

    public static HeaderState getHeaderState(DebugPanelFragment f, UserInfo info, boolean loggedIn) {
        // A null isFollowed is shown as not followed; displayName and avatarUrl are passed through
        // unchanged.
        return new HeaderState(info.displayName, info.avatarUrl, isOwnProfile(f), loggedIn, Boolean.TRUE.equals(info.isFollowed));
    }

    public static void setProductFeatureCount(DebugPanelFragment f, Integer count) {
        f.productFeatureCount = count != null ? count : 0;
    }

    public static void setPostCount(DebugPanelFragment f, Integer count) {
        // Unlike the photo, liked, look and template setters, this one also posts the new value to
        // the header.
        f.postCount = count != null ? count : 0;
        f.showCount(R.id.bc_me_post_count, f.postCount);
    }

    public static void setPhotoCount(DebugPanelFragment f, Integer count) {
        f.photoCount = count != null ? count : 0;
    }

    public static void setLikedCount(DebugPanelFragment f, Integer count) {
        f.likedCount = count != null ? count : 0;
    }

    public static void setFollowingCount(DebugPanelFragment f, Integer count) {
        f.followingCount = count != null ? count : 0;
        f.showCount(R.id.bc_me_following_count, f.followingCount);
    }

    public static void setFollowerCount(DebugPanelFragment f, Integer count) {
        f.followerCount = count != null ? count : 0;
        f.showCount(R.id.bc_me_follower_count, f.followerCount);
    }

    public static void setLookCount(DebugPanelFragment f, Integer count) {
        f.lookCount = count != null ? count : 0;
    }

    public static void setTemplateCount(DebugPanelFragment f, Integer count) {
        f.templateCount = count != null ? count : 0;
    }

    public static void updateBadge(DebugPanelFragment f, int count) {
        f.badgeCount = count;
    }

    public static void setPostCountCache(DebugPanelFragment f, @Nullable Object cache) {
        f.postCountCache = cache;
    }

    public static void setLikeCache(DebugPanelFragment f, @Nullable Object cache) {
        f.likeCache = cache;
    }

    public static void setFollowCache(DebugPanelFragment f, @Nullable Object cache) {
        f.followCache = cache;
    }

    public static void setPhotoCache(DebugPanelFragment f, @Nullable Object cache) {
        f.photoCache = cache;
    }

    public static void setVideoCache(DebugPanelFragment f, @Nullable Object cache) {
        f.videoCache = cache;
    }

    public static void setTemplateCache(DebugPanelFragment f, @Nullable Object cache) {
        f.templateCache = cache;
    }

    public static void setCircleCache(DebugPanelFragment f, @Nullable Object cache) {
        f.circleCache = cache;
    }

    public static void setLanteTor(DebugPanelFragment f, @Nullable Object cache) {
        f.lanteTor = cache;
    }

    public static void notifyEventImages(DebugPanelFragment f, @Nullable List<String> images) {
        // The images are only stored for later readers.
        f.eventImages = images;
    }

    public static void notifySections(DebugPanelFragment f, @Nullable UserInfo info) {
        for (ProfileSection section : f.profileSections) {
            // Every section gets the same info together with the sign-in and own-profile flags as
            // they are at this moment.
            section.updateSection(info, isLoggedIn(f), isOwnProfile(f));
        }
    }

    /** The user info came (or not): loading stops, and the user's posts load once it is there. */
    public static void onUserInfoLoaded(DebugPanelFragment f, @Nullable UserInfo info) {
        // A null info keeps the page due for reload. A non-null one clears that flag, redraws the
        // header and restarts the post list.
        f.refreshNeeded = info == null;
        if (info != null) {
            refreshHeader(f);
        }
        if (info != null && f.adapter != null) {
            f.adapter.refresh();
        }
    }

    public static void refreshProfile(DebugPanelFragment f) {
        notifySections(f, f.userInfo);
    }

    public static void refreshHeader(final DebugPanelFragment f) {
        f.runOnUi(() -> {
            // userInfo is read when the runnable runs, not when it was posted, so the newest info
            // is drawn.
            UserInfo info = f.userInfo;
            if (f.tabScrollView != null && info != null) {
                f.tabScrollView.applyHeaderState(getHeaderState(f, info, isLoggedIn(f)));
                // These setters store the counts and post their own header updates, so each count
                // reaches the view in a later UI-thread pass; null counts show as 0.
                setFollowerCount(f, info.followerCount);
                setFollowingCount(f, info.followingCount);
                setPostCount(f, info.postCount);
            }
        });
    }

    public static void refreshViews(DebugPanelFragment f) {
        refreshHeader(f);
    }

    // ---- accessors used by the list count callbacks (UserCountCallback, UserListCountCallback)

    @Nullable
    public static View getContentView(DebugPanelFragment f) {
        return f.contentView;
    }

    @Nullable
    public static UserInfo getUser(DebugPanelFragment f) {
        return f.userInfo;
    }

    public static boolean isCurrentUser(DebugPanelFragment f) {
        return isOwnProfile(f);
    }

    /** A plain list's count is the user's post count. */
    public static void applyUserCount(DebugPanelFragment f, int count) {
        setPostCount(f, count);
    }

    public static void updateFollowerCountView(DebugPanelFragment f, int count) {
        setFollowerCount(f, count);
    }

    public static void updateFollowingCountView(DebugPanelFragment f, int count) {
        setFollowingCount(f, count);
    }

    /** 0 while the follower list loads (the loading view shows), 1 once it stopped. */
    public static void setFollowerStatus(DebugPanelFragment f, int status) {
        // Status 0 shows the loading view and any other value hides it. Unlike setLoadingState,
        // this runs on the caller's thread.
        showLoading(f, status == 0);
    }

    /** 0 while the following list loads and nothing is known yet, otherwise 1. */
    public static void setFollowingStatus(DebugPanelFragment f, int status) {
        showLoading(f, status == 0);
    }

    public static void showLoading(DebugPanelFragment f, boolean show) {
        // There is no thread hop here, so the caller must already be on the UI thread, as Android
        // requires for touching views.
        if (f.loadingView != null) {
            f.loadingView.setVisibility(show ? View.VISIBLE : View.GONE);
        }
    }

    public final void showCount(final int viewId, final int count) {
        // tabScrollView is checked when the runnable runs, so a count set before onCreateView is
        // stored but never drawn.
        runOnUi(() -> {
            if (tabScrollView != null) {
                tabScrollView.setCount(viewId, count);
            }
        });
    }

    public final void runOnUi(Runnable runnable) {
        // Without an activity the runnable is dropped, not kept for later.
        Activity activity = getActivity();
        if (activity != null) {
            activity.runOnUiThread(runnable);
        }
    }
}
