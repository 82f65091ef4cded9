/*
 * Drives the home discover screen, which has a trending tab and a following tab that share one
 * list view, a header with campaign slides and topic tabs, and top-bar buttons for search,
 * messages and post creation. switchTab attaches the adapter for the chosen tab, and
 * refreshListIfNeeded reloads it only while it is dirty. Account, post, follow, tab and chat
 * listeners are registered in onCreateView and removed in onDestroy; they mark adapters dirty or
 * update the alert dots. The static currentTab keeps the selected tab across instances, and
 * trackPageExit reports time and post counts each time a tab is left.
 */
package com.torletro.beautycircle.controller.fragment;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.core.view.ViewCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.torletro.beautycircle.BaseActivity;
import com.torletro.beautycircle.Intents;
import com.torletro.beautycircle.controller.adapter.BaseAdPostListAdapter;
import com.torletro.beautycircle.controller.adapter.DiscoverListAdapter;
import com.torletro.beautycircle.controller.adapter.PfBasePostListAdapter;
import com.torletro.beautycircle.controller.adapter.PfFeedListAdapter;
import com.torletro.beautycircle.controller.adapter.PfPagingArrayAdapter;
import com.torletro.beautycircle.controller.adapter.PostAdapterListener;
import com.torletro.beautycircle.controller.clflurry.BCMessagePageEvent;
import com.torletro.beautycircle.model.CampaignGroup;
import com.torletro.beautycircle.model.NotificationNew;
import com.torletro.beautycircle.model.network.FeatureFlags;
import com.torletro.beautycircle.model.network.NotificationApi;
import com.torletro.beautycircle.utility.AccountManager;
import com.torletro.beautycircle.utility.RefreshManager;
import com.torletro.beautycircle.view.widgetpool.common.DiscoverTabScrollView;
import com.torletro.beautycircle.view.widgetpool.common.SlideShowView;
import com.torletro.beautycircle.view.widgetpool.common.TrendingTagScrollView;
import com.torletro.beautycircle.view.widgetpool.common.behavior.SmoothScrollBehavior;
import com.torletro.you.chat.ChatManager;
import com.renvivel.model.network.account.UserInfo;
import com.pf.common.android.PackageUtils;
import com.pf.common.utility.Log;
import com.pf.common.utility.PromisedTask;

import java.io.Serializable;

import analytics.ClickDiscoverFeaturedEvent;
import analytics.HomePageEvent;
import analytics.PostEngagementEvent;
import analytics.RegisterEvent;
import analytics.RegisterJoinPageViewEvent;
import app.resources.LayoutRes2;
import app.resources.StringResources;
import app.resources.ViewIds;
import app.ui.ToastHelper;
import app.util.ClickThrottler;
import app.util.HangupListeners;
import app.util.ResourceUtils;
import app.util.StringUtils2;

public class DiscoverFragment extends BasePagingFragment  {
    /**
     * Static, so every instance of this fragment shares it and a recreated fragment starts on the
     * last selected tab.
     */
    public static Intents.TabMode currentTab = Intents.TabMode.TRENDING_MODE;
    /**
     * Saved by setMenuVisibility and passed to switchTab in onResume as its logUser argument, so
     * "show" events are logged only while this page is the visible menu page.
     */
    public boolean menuVisible;
    /**
     * Stays true until the end of the first onResume, so the featured "show" events are skipped on
     * the first display.
     */
    public boolean firstResume = true;
    public PfFeedListAdapter followFeedAdapter;
    public DiscoverListAdapter discoverAdapter;
    public View messageButton;
    public View searchButton;
    public View trendingButton;
    public View followingButton;
    public View trendingContainer;
    public View trendingTextView;
    public View followingTextView;
    public View tabSelector;
    public View followingAlert;
    public View messageAlert;
    /**
     * Start of the current viewing period in epoch milliseconds; 0 means unset, and trackPageExit
     * then reports a duration of 0.
     */
    public long lastResumeTime;
    /**
     * Wraps the top-bar click listeners so that repeated taps are throttled.
     */
    public final ClickThrottler clickGuard = new ClickThrottler();

    public DiscoverTabScrollView discoverTabPanel;
    public TrendingTagScrollView trendingTags;
    public SlideShowView adSlideShow;
    public SmoothScrollBehavior scrollBehavior;
    public CampaignGroup campaignGroup;
    /**
     * Makes onPageShown load the notification badge only on the first call for this instance.
     */
    public boolean notificationLoaded;

    /**
     * One-shot flag shared by all instances; applyPendingVisibility applies a visibility only
     * while the flag is set, then clears it.
     */
    public static boolean visibilityPending;
    /**
     * Does nothing for a null view or when no change is pending; otherwise it shows or removes the
     * view and clears the flag, so a second call has no effect.
     */
    public static void applyPendingVisibility(View targetView, boolean visible) {
        if (targetView == null) {
            return;
        }
        if (visibilityPending) {
            if (visible) {
                targetView.setVisibility(View.VISIBLE);
            } else {
                targetView.setVisibility(View.GONE);
            }
            visibilityPending = false;
        }
    }

    /**
     * Receives item events from both list adapters, which is why it is passed to each adapter
     * constructor.
     */
    public final PostAdapterListener itemListener = new BasePagingFragment.AdapterCallback();


    @Override
    public void onRefresh() {
        // After the base refresh, forces the following feed to refresh as well, even when that tab
        // is not the active one.
        super.onRefresh();
        if (followFeedAdapter != null) {
            followFeedAdapter.forceRefresh = true;
        }
    }

    /**
     * Runs when the signed-in user changes: it reloads or hides the alert dots, then resets both
     * feeds, because their content depends on who is signed in.
     */
    public final AccountManager.UserInfoListener accountListener = new AccountManager.UserInfoListener() {
        @Override
        public void onUserInfoChanged(UserInfo user) {
            String token = AccountManager.getAccountToken();
            // A non-empty token means a user is signed in, so the badge is fetched; with no token
            // the dots are hidden at once.
            if (token != null && !token.isEmpty()) {
                loadNotificationBadge();
            }
            else {
                hideAlerts();
            }

            // Both adapters are reset and marked dirty, so the next switchTab or
            // refreshListIfNeeded reloads them from the start.
            if (getDiscoverAdapter() != null) {
                getDiscoverAdapter().dirty = true;
                getDiscoverAdapter().reset();
            }
            if (getFollowFeedAdapter() != null) {
                getFollowFeedAdapter().dirty = true;
                getFollowFeedAdapter().reset();
            }
            // Reloads at once only while the page is shown and resumed; in other cases onResume or
            // onPageShown will see the dirty flag later.
            if (shown && isResumed())
                refreshListIfNeeded();
            // Clears the feed's user cache after the reset, so entries from the previous user are
            // not reused.
            if (getFollowFeedAdapter() != null && getFollowFeedAdapter().userCache != null) {
                getFollowFeedAdapter().userCache.clear();
            }
        }
    };

    /**
     * Shows the ad slides while the header can still scroll. For example, with min 0 and max 300,
     * offsets 0 to 299 keep the slides visible, and an offset of 300 or more hides them.
     */
    public final void updateAdVisibility(int scrollOffset) {
        if (adSlideShow == null || scrollBehavior == null) {
            return;
        }

        int canScroll = scrollBehavior.getMaxScroll() - scrollBehavior.getMinScroll();
        adSlideShow.setIsVisible(scrollOffset == 0 || scrollOffset < canScroll);
    }

    public final void refreshListIfNeeded() {
        // Because && binds before ||, the reload is skipped when there is no adapter, when the
        // page is hidden, or when the adapter is neither dirty nor due for a refresh; in that case
        // only the ad state is updated.
        if (adapter == null || !shown || !adapter.dirty && !adapter.needsRefresh() ) {
            refreshAdState();
            return;
        }
        // Clears the loading flag first, so refresh runs even if an earlier load was left marked
        // as in progress.
        adapter.setLoading(false);
        adapter.refresh();
        // Clearing the cached campaign group makes loadCampaignSlides fetch the campaigns again
        // instead of reusing the old ones.
        campaignGroup = null;
        loadCampaignSlides(adSlideShow);
    }

    /**
     * Used when no user is signed in: it clears the home tab dot in the bottom bar and hides both
     * top-bar dots.
     */
    public final void hideAlerts() {
        updateBottomBarHome(false);
        if (followingAlert != null) {
            followingAlert.setVisibility(View.GONE);
        }
        if (messageAlert != null) {
            messageAlert.setVisibility(View.GONE);
        }
    }

    /**
     * Action when new post is created.
     */
    public final RefreshManager.RefreshListener newPostListener = new RefreshManager.RefreshListener() {
        @Override
        public void onRefreshEvent(Bundle params) {
            Log.infoArgs("OnNewPost");
            if (getDiscoverAdapter() != null) {
                // Only marks the feeds dirty; the reload happens on the next refreshListIfNeeded
                // or tab switch.
                getDiscoverAdapter().dirty = true;
            }
            if (getFollowFeedAdapter() != null) {
                getFollowFeedAdapter().dirty = true;
            }
        }
    };

    /**
     * Action when follow status is changed.
     */
    public final RefreshManager.RefreshListener followChangeListener = new RefreshManager.RefreshListener() {
        @Override
        public void onRefreshEvent(Bundle params) {
            if (getDiscoverAdapter() != null)
                getDiscoverAdapter().dirty = true;
            if (getFollowFeedAdapter() != null)
                getFollowFeedAdapter().dirty = true;

            // A null bundle only marks the feeds dirty. Missing keys read as false and 0, which
            // are the Bundle defaults.
            if (params != null) {
                boolean flag = params.getBoolean("followFlag");
                long userId = params.getLong("userId");
                // The followed user's state is pushed into the feed's rows at once, so the list
                // shows the new follow state before any reload.
                if (getFollowFeedAdapter() != null) {
                    getFollowFeedAdapter().setRefreshing(true);
                    getFollowFeedAdapter().updateFollow(userId, flag);
                }
                if (getFollowFeedAdapter() != null) {
                    getFollowFeedAdapter().notifyDataSetChanged();
                    getFollowFeedAdapter().updateFollowState(userId, flag);
                }
            }
        }
    };

    /**
     * Reloads the discover tabs.
     */
    public final RefreshManager.RefreshListener tabRefreshListener = new RefreshManager.RefreshListener() {
        @Override
        public void onRefreshEvent(Bundle params) {
            // Rebuilds the topic tab panel. It relies on onCreateView having set discoverTabPanel
            // before the event arrives.
            discoverTabPanel.setTabs(getActivity());
        }
    };

    /**
     * Updates the message button visibility.
     */
    public final RefreshManager.RefreshListener feedVisibilityListener = new RefreshManager.RefreshListener() {
        @Override
        public void onRefreshEvent(Bundle params) {
            Activity activity = getActivity();
            if (activity == null) {
                return;
            }
            // The event may arrive off the main thread, so the button change is posted to the UI
            // thread as Android requires.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // INVISIBLE rather than GONE keeps the button's space in the top bar, so the
                    // other buttons do not shift.
                    getMessageButton().setVisibility(FeatureFlags.isMessagesEnabled() ? View.VISIBLE : View.INVISIBLE);
                }
            });
        }
    };

    public final ChatManager.UnreadListener unreadListener = new ChatManager.UnreadListener() {
        @Override
        public void onUnreadChanged() {
            // Nothing to show when messaging is off or no user is signed in.
            if (!FeatureFlags.isMessagesEnabled() || AccountManager.getUserInfo() == null) {
                return;
            }
            ChatManager manager = ChatManager.getInstance();
            // The count is read on the calling thread and captured as final, so the posted
            // runnable only touches views.
            final int unread = manager.getUnreadCount();
            Log.infoArgs("U unread count=", unread);
            if (getMessageAlert() != null) {
                // Posting through the alert view runs the update on the UI thread.
                getMessageAlert().post(new Runnable() {
                    @Override
                    public void run() {
                        // The message dot and the bottom-bar home dot are toggled together, so
                        // they always agree.
                        if (unread > 0) {
                            getMessageAlert().setVisibility(View.VISIBLE);
                            updateBottomBarHome(true);
                        }
                        else {
                            getMessageAlert().setVisibility(View.GONE);
                            updateBottomBarHome(false);
                        }
                    }
                });
            }
        }
    };

    /**
     * Returns 0 when the current adapter is not a PfBasePostListAdapter; the same holds for
     * getFirstItemId.
     */
    public long getLastItemId() {
        long postId = 0L;
        if (adapter instanceof PfBasePostListAdapter) {
            postId = ((PfBasePostListAdapter) adapter).lastItemId;
        }
        return postId;
    }

    public long getFirstItemId() {
        long postId = 0L;
        if (adapter instanceof PfBasePostListAdapter) {
            postId = ((PfBasePostListAdapter) adapter).firstItemId;
        }
        return postId;
    }

    @Override
    public void openCreatePost(Activity activity, String source) {
        if (currentTab == Intents.TabMode.TRENDING_MODE) {
            super.openCreatePost(getActivity(), "trending");
        } else {
            super.openCreatePost(getActivity(), "following");
        }
    }

    public final void updateBottomBarHome(boolean showAlert) {
        FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }
        // The bottom bar is looked up in the host activity by its container id; if it is not
        // attached yet, no dot is set.
        BottomBarFragment frag = (BottomBarFragment) activity.getSupportFragmentManager().findFragmentById(ViewIds.fragment_bottombar_panel);
        if (frag != null) {
            frag.setTabAlert(showAlert, BottomBarFragment.Tab.Home);
        }
    }

    /**
     * Checks for new notifications on a background task, then sets the following dot and the
     * message dot from the result.
     */
    public final void loadNotificationBadge() {
        PromisedTask<Void, Void, NotificationNew> task
                = new PromisedTask<Void, Void, NotificationNew>() {
            @Override
            public NotificationNew doWork(Void input) {
                NotificationNew result = null;
                String token = AccountManager.getAccountToken();
                // With no token there is nothing to query; the null result leaves the following
                // dot as it was.
                if (token == null || token.isEmpty())
                    return null;

                try {
                    UserInfo userInfo = AccountManager.getUserInfo();
                    if (userInfo != null) {
                        // Only the third flag passed to checkNew is true. get2 waits for the
                        // response inside this background task.
                        result = NotificationApi.checkNew(userInfo.id, false, true, false)
                                .get2();
                    }
                } catch (Exception e) {
                    Log.errorThrowable("PfPageDiscoverFragment", "", e);
                    result = null;
                }
                return result;
            }
        };

        task.execute((Void) null)
            .chainTo(new PromisedTask.ResultTask<NotificationNew>() {
                @Override
                public void onResult(NotificationNew value) {
                    if (value != null) {
                        getFollowingAlert().setVisibility(value.newFeed ? View.VISIBLE : View.GONE);
                    }
                    // The message dot depends on the local unread count rather than the server
                    // result; the count stays 0 when messaging is disabled.
                    if (getMessageAlert() != null && AccountManager.getUserInfo() != null) {
                        int unread = 0;
                        if (FeatureFlags.isMessagesEnabled()) {
                            ChatManager manager = ChatManager.getInstance();
                            unread = manager.getUnreadCount();
                        }

                        getMessageAlert().setVisibility(unread > 0 ? View.VISIBLE : View.GONE);
                    }
                }
            });
    }

    @Override
    public void onPageShown(int position) {
        super.onPageShown(position);

        if (!firstResume) {
            // On the first display, onResume has not yet cleared firstResume, so these impressions
            // are logged only on later displays.
            for (String source : DiscoverTabScrollView.getDisplayList()) {
                new ClickDiscoverFeaturedEvent("show", source);
            }
        }
        if (!notificationLoaded) {
            notificationLoaded = true;
            loadNotificationBadge();
        }

        // If no tab has attached an adapter yet and trending is current, the trending adapter is
        // created here without an immediate load; refreshListIfNeeded below decides whether to
        // load.
        if (adapter == null && currentTab == Intents.TabMode.TRENDING_MODE) {
            discoverAdapter = new DiscoverListAdapter(getActivity(), listView, LayoutRes2.bc_view_item_discover_list, null, null, itemListener);
            discoverAdapter.setFooterLayout(LayoutRes2.bc_view_pf_footer);
            adapter = discoverAdapter;
            discoverAdapter.filterFlag = true;
        }
        if (discoverAdapter != null) {
            // Set to false on each display of the page.
            discoverAdapter.hasNext = false;
        }

        if (followFeedAdapter != null) {
            followFeedAdapter.refreshFeed();
        }

        refreshListIfNeeded();

        if (searchButton != null) {
            searchButton.setVisibility(FeatureFlags.isSearchEnabled() ? View.VISIBLE : View.GONE);
        }

        if (currentTab == Intents.TabMode.TRENDING_MODE) {
            PostEngagementEvent.setSourceLandingPage("trending");
        } else {
            PostEngagementEvent.setSourceLandingPage("following");
        }
        // Starts a new viewing period for trackPageExit.
        lastResumeTime = System.currentTimeMillis();
    }

    @Override
    public void onPageHidden() {
        super.onPageHidden();
        // Stops the slides while the page is hidden, so they do not keep cycling.
        if (adSlideShow != null) {
            adSlideShow.stop();
            adSlideShow.setIsVisible(false);
        }
    }

    @Override
    public void onFirstLoad() {
        if (discoverAdapter != null && discoverAdapter.isRefreshExpired()) {
            Log.infoArgs("Invalidate DiscoverListAdapter by refresh expired.");
        }
        if (followFeedAdapter != null && followFeedAdapter.isRefreshExpired()) {
            Log.infoArgs("Invalidate FeedListAdapter by refresh expired.");
        }
    }

    private DiscoverListAdapter getDiscoverAdapter() {
        return discoverAdapter;
    }

    private PfFeedListAdapter getFollowFeedAdapter() {
        return followFeedAdapter;
    }

    private View getMessageButton() {
        return messageButton;
    }

    private View getFollowingAlert() {
        return followingAlert;
    }

    private View getMessageAlert() {
        return messageAlert;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case 48138:
                if (resultCode == Activity.RESULT_OK && data != null) {
                    Uri uri = data.getData();
                    Log.infoArgs("[PickFromGallery]", uri);
                    if (uri != null) {
                        String path = uri.toString();
                        Intents.startCreatePost(getActivity(), path);
                    }
                }
                break;
            case 48148:
                if (getDiscoverAdapter() != null) {
                    getDiscoverAdapter().notifyDataSetChanged();
                }
                if (getFollowFeedAdapter() != null) {
                    getFollowFeedAdapter().notifyDataSetChanged();
                }
                break;
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(LayoutRes2.bc_fragment_pf_discover, container, false);
        listView = root.findViewById(ViewIds.bc_list_view);

        View topBar = root.findViewById(ViewIds.bc_discover_top_bar);
        searchButton = topBar.findViewById(ViewIds.bc_home_search_btn);
        searchButton.setVisibility(FeatureFlags.isSearchEnabled() ? View.VISIBLE : View.GONE);
        searchButton.setOnClickListener(clickGuard.throttleClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intents.openSearch(DiscoverFragment.this.getActivity(), true);
                new HomePageEvent("click", currentTab.pageType, "search_btn", false, 0L);
            }
        }));

        messageButton = topBar.findViewById(ViewIds.bc_home_message_btn);
        messageButton.setVisibility(FeatureFlags.isMessagesEnabled() ? View.VISIBLE : View.INVISIBLE);
        messageButton.setOnClickListener(clickGuard.throttleClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When no user is signed in, sign-in is requested first and the message list opens
                // only on success; failure and cancel only show a debug toast.
                if (AccountManager.getUserInfo() == null) {
                    RegisterEvent.setSource("message_page");
                    AccountManager.requestAccountToken(getActivity(), ResourceUtils.getString(StringResources.bc_promote_register_title_messages), new AccountManager.LoginCallback() {
                        @Override
                        public void onFail() {
                            ToastHelper.showDebugLong("Get AccountToken Fail");
                        }

                        @Override
                        public void onCancel() {
                            ToastHelper.showDebugLong("Get AccountToken Cancel");
                        }

                        @Override
                        public void onSuccess(String accountToken) {
                            openMessages();
                        }
                    });
                } else {
                    openMessages();
                }
            }
        }));
        messageAlert = topBar.findViewById(ViewIds.bc_alert_message);
        messageAlert.setVisibility(View.GONE);

        trendingButton = topBar.findViewById(ViewIds.bc_home_trending);
        trendingButton.setOnClickListener(clickGuard.throttleClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Switches tabs with a refresh and event logging, then scrolls up. The slides are
                // stopped but marked visible, since the trending header shows them.
                switchTab(Intents.TabMode.TRENDING_MODE, true, true);
                scrollListToTop();
                if (adSlideShow != null) {
                    adSlideShow.stop();
                    adSlideShow.setIsVisible(true);
                }
            }
        }));

        followingButton = topBar.findViewById(ViewIds.bc_home_following);
        followingButton.setOnClickListener(clickGuard.throttleClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The following tab has no slide header, so the slides are stopped and marked not
                // visible.
                switchTab(Intents.TabMode.FOLLOW_MODE, true, true);
                scrollListToTop();
                if (adSlideShow != null) {
                    adSlideShow.stop();
                    adSlideShow.setIsVisible(false);
                }
            }
        }));

        followingAlert = topBar.findViewById(ViewIds.bc_alert_following);
        followingAlert.setVisibility(View.GONE);

        tabSelector = topBar.findViewById(ViewIds.DiscoverToolBarSelector);
        trendingTextView = topBar.findViewById(ViewIds.bc_home_trending_text);
        followingTextView = topBar.findViewById(ViewIds.bc_home_following_text);

        // The home button exists only on one platform and is hidden by default in the layout; it
        // leaves through BaseActivity.goHome, which assumes the host activity is a BaseActivity.
        if (PackageUtils.isYcpPlatform()) {
            ImageView homeBtn = topBar.findViewById(ViewIds.bc_top_bar_home);
            homeBtn.setVisibility(View.VISIBLE);
            homeBtn.setOnClickListener(clickGuard.throttleClick(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    FragmentActivity activity = getActivity();
                    // A click can arrive while the activity is finishing, so a dead activity is
                    // ignored.
                    if (!HangupListeners.isActivityAlive(activity)) {
                        return;
                    }
                    BaseActivity baseActivity = (BaseActivity) activity;
                    baseActivity.goHome();
                }
            }));
        }

        View createBtn = topBar.findViewById(ViewIds.top_bar_btn_add_post);
        if (createBtn != null) {
            createBtn.setOnClickListener(clickGuard.throttleClick(createPostClickListener));
        }

        // setupViews is called before headerView and the header layout are read below, because
        // those views only exist once it has run.
        setupViews(inflater, root, LayoutRes2.bc_view_header_discover, LayoutRes2.bc_view_footer);

        ViewGroup headerLayout = root.findViewById(ViewIds.bc_pf_header_layout);
        View tabView = inflater.inflate(LayoutRes2.bc_view_header_discover_tab, headerLayout, false);
        headerLayout.addView(tabView);

        final SmoothScrollBehavior behavior = SmoothScrollBehavior.from(listView);
        final View tabHeaderView = tabView;
        ViewTreeObserver vto = root.getViewTreeObserver();
        // Runs on every layout pass, so the scroll behaviour's header offset keeps up with changes
        // in the tab header's height.
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                int tabOffset = tabHeaderView.getMeasuredHeight();
                behavior.setHeaderOffset(tabOffset);
            }
        });
        behavior.setScrollListener(new SmoothScrollBehavior.ScrollListener() {
            @Override
            public void onScrollChanged(int offset) {
                // Ad visibility follows scrolling only on the trending tab; the following tab
                // keeps the slides hidden.
                if (currentTab == Intents.TabMode.TRENDING_MODE) {
                    updateAdVisibility(offset);
                }
            }
            @Override
            public void onScrollIdle(int offset) {
                // no-op
            }
        });
        scrollBehavior = behavior;

        discoverTabPanel = tabView.findViewById(ViewIds.bc_discover_tab_panel);
        discoverTabPanel.setTabs(getActivity());

        trendingTags = tabView.findViewById(ViewIds.bc_trending_tag_panel);
        trendingTags.initViews(getActivity());

        // The ad container starts hidden; adSlideShow is looked up for later campaign loads.
        trendingContainer = headerView.findViewById(ViewIds.bc_discover_header_inner);
        View adContainer = headerView.findViewById(ViewIds.bc_discover_ad_container);
        adContainer.setVisibility(View.GONE);
        adSlideShow = headerView.findViewById(ViewIds.bc_discover_ad_panel);

        setupButtons(root, false, PackageUtils.isYmkPlatform(), false);

        // Each registration here has a matching removal in onDestroy; adding a listener here
        // without removing it there leaves it attached after the fragment is gone.
        AccountManager.addUserInfoListener(accountListener);
        RefreshManager.newPostEvent.addListener(newPostListener);
        RefreshManager.followChangeEvent.addListener(followChangeListener);
        RefreshManager.tabRefreshEvent.addListener(tabRefreshListener);
        RefreshManager.feedVisibilityEvent.addListener(feedVisibilityListener);
        ChatManager chatManager = ChatManager.getInstance();
        chatManager.addUnreadListener(unreadListener);
        attachBottomBar();
        return root;
    }

    /**
     * Loads campaign slides into the view, reusing the cached group when it has campaigns and
     * otherwise fetching the platform's campaign group.
     */
    public final void loadCampaignSlides(final SlideShowView slideShowView) {
        if (slideShowView == null) {
            return;
        }

        if (campaignGroup != null && campaignGroup.campaigns != null && !campaignGroup.campaigns.isEmpty()) {
            // A cached group is applied only when the view is ready; otherwise the method returns
            // without loading and without fetching.
            if (slideShowView.isReady()) {
                slideShowView.load(getActivity(), campaignGroup);
                refreshAdState();
            }
            return;
        }

        // The campaign group name depends on the platform.
        String campaignName = PackageUtils.isYmkPlatform() ? "discover_ymk" : "discover";
        CampaignGroup.fetchGroup(campaignName)
                .chainTo(new PromisedTask.ResultTask<CampaignGroup>() {
                    @Override
                    public void onResult(CampaignGroup value) {
                        // The result is cached even when it is null or empty, and the view is
                        // loaded with it either way.
                        campaignGroup = value;
                        slideShowView.load(getActivity(), campaignGroup);
                        refreshAdState();
                    }

                    @Override
                    public void onErrorCode(int code) {
                        // On error, the view is loaded with null and the cache is left untouched,
                        // so the next call fetches again.
                        slideShowView.load(getActivity(), null);
                    }
                });
    }

    /**
     * Stops the slides, then recomputes their visibility from the current scroll offset, but only
     * while the page is shown on the trending tab.
     */
    public final void  refreshAdState() {
        if (adSlideShow == null) {
            return;
        }

        adSlideShow.stop();
        if (shown && currentTab == Intents.TabMode.TRENDING_MODE && scrollBehavior != null) {
            updateAdVisibility(scrollBehavior.getScrollOffset());
        }
    }

    @Override
    public void onDestroy() {
        // Ad views are cleared before the listeners are removed and the base class is destroyed.
        if (discoverAdapter != null) {
            discoverAdapter.clearAdViews();
        }
        AccountManager.removeUserInfoListener(accountListener);
        RefreshManager.newPostEvent.removeListener(newPostListener);
        RefreshManager.followChangeEvent.removeListener(followChangeListener);
        RefreshManager.tabRefreshEvent.removeListener(tabRefreshListener);
        RefreshManager.feedVisibilityEvent.removeListener(feedVisibilityListener);
        ChatManager chatManager = ChatManager.getInstance();
        chatManager.removeUnreadListener(unreadListener);
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Closes the viewing period only while the page is shown, so a hidden page does not report
        // time.
        if (shown) {
            trackPageExit();
        }
        if (adSlideShow != null) {
            adSlideShow.stop();
            adSlideShow.setIsVisible(false);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // A TabMode extra on the activity intent forces a tab once. It is cleared so that later
        // resumes keep the user's choice, and the adapter is marked dirty so the forced tab
        // reloads.
        Intent intent = (getActivity() != null) ? getActivity().getIntent() : null;
        Intents.TabMode tabMode = (intent != null) ? (Intents.TabMode) intent.getSerializableExtra("TabMode") : null;
        if (tabMode != null) {
            intent.putExtra("TabMode", (Serializable) null);
            switchTab(tabMode, false, menuVisible);
            if (adapter != null) {
                adapter.dirty = true;
            }
        } else {
            // Without an extra, the current tab is attached again without a forced refresh.
            switchTab(currentTab, false, menuVisible);
        }
        // Same featured impressions as onPageShown, but only after the first resume and only while
        // the trending tab is the visible menu page.
        if (!firstResume && menuVisible && currentTab == Intents.TabMode.TRENDING_MODE) {
            for (String source : DiscoverTabScrollView.getDisplayList()) {
                new ClickDiscoverFeaturedEvent("show", source);
            }
        }
        firstResume = false;
        // Clears any pending ad state on the ad-capable adapter before the reload check.
        if (adapter instanceof BaseAdPostListAdapter) {
            BaseAdPostListAdapter adapter = (BaseAdPostListAdapter) this.adapter;
            adapter.resetAdPending();
        }

        refreshListIfNeeded();

        updateFooterVisibility(listView, scrollToTopButton);

        lastResumeTime = System.currentTimeMillis();
    }

    /**
     * Jumps to the top, then starts a vertical nested scroll and flings upward at the maximum
     * scaled velocity, so the nested scroll can also move the header back to its start.
     */
    public final void scrollListToTop() {
        ((RecyclerView)listView).scrollToPosition(0);
        ((RecyclerView)listView).startNestedScroll(ViewCompat.SCROLL_AXIS_VERTICAL);
        ((RecyclerView)listView).fling(0, -ViewConfiguration.get(getActivity()).getScaledMaximumFlingVelocity());
        ((RecyclerView)listView).setNestedScrollingEnabled(true);
    }

    @Override
    public void onBottomBarAttached(BottomBarFragment bottomBar) {
        if (bottomBar == null || listView == null) {
            return;
        }
        // Hands the list and scroll-to-top button to the bottom bar; nothing happens until the
        // list exists.
        bottomBar.attachScrollView(listView, scrollToTopButton, null);
    }

    @Override
    public void onBottomBarDetached(BottomBarFragment bottomBar) {
        if (bottomBar == null || listView == null) {
            return;
        }
        bottomBar.detachScrollView(listView, scrollToTopButton);
    }

    /**
     * Shows the views for a tab, attaches its adapter (creating it if needed), logs a "show" event
     * when asked, and updates the tab buttons and selector. refresh applies only to a newly
     * created trending adapter; a new following adapter always loads.
     */
    public void switchTab(Intents.TabMode mode, boolean refresh, boolean logUser) {
        // Runs before currentTab changes, so the exit event describes the tab being left.
        if (mode != currentTab) {
            trackPageExit();
        }

        String firstElement = null;
        switch (mode) {
            case TRENDING_MODE:
                if (trendingContainer != null) {
                    trendingContainer.setVisibility(View.VISIBLE);
                }
                discoverTabPanel.setVisibility(View.VISIBLE);
                trendingTags.setVisibility(FeatureFlags.isSearchEnabled() ? View.VISIBLE : View.GONE);
                if (discoverAdapter != null) {
                    discoverAdapter.attachTo(listView);
                    // An existing adapter reloads only when it is dirty and not already loading,
                    // which avoids a second request.
                    if (discoverAdapter.dirty && !discoverAdapter.isLoading()) {
                        discoverAdapter.refresh();
                    }
                } else {
                    discoverAdapter = new DiscoverListAdapter(getActivity(), listView,
                            LayoutRes2.bc_view_item_discover_list, null, null, itemListener);
                    discoverAdapter.setFooterLayout(LayoutRes2.bc_view_pf_footer);
                    if (refresh) {
                        discoverAdapter.refresh();
                    }
                }
                adapter = discoverAdapter;
                if (logUser) {
                    PostEngagementEvent.setSourceLandingPage("trending");
                }
                break;
            case FOLLOW_MODE:
                if (trendingContainer != null) {
                    trendingContainer.setVisibility(View.GONE);
                }
                discoverTabPanel.setVisibility(View.GONE);
                trendingTags.setVisibility(View.GONE);
                if (followFeedAdapter != null) {
                    followFeedAdapter.attachTo(listView);
                    if (followFeedAdapter.dirty && !followFeedAdapter.isLoading()) {
                        followFeedAdapter.refresh();
                    }
                } else {
                    followFeedAdapter = new PfFeedListAdapter(getActivity(), listView,
                            LayoutRes2.bc_view_item_following_post, itemListener, false);
                    followFeedAdapter.setFooterLayout(LayoutRes2.bc_view_footer);
                    followFeedAdapter.refresh();
                }
                adapter = followFeedAdapter;
                if (logUser) {
                    PostEngagementEvent.setSourceLandingPage("following");
                }
                // Opening the following tab clears its new-content dot.
                followingAlert.setVisibility(View.GONE);
                break;
            default:
                // Any other mode hides the trending views and keeps the current adapter.
                if (trendingContainer != null) {
                    trendingContainer.setVisibility(View.GONE);
                }
                discoverTabPanel.setVisibility(View.GONE);
                trendingTags.setVisibility(View.GONE);
                break;
        }
        if (logUser) {
            if (FeatureFlags.isSearchEnabled()) {
                firstElement = "search_btn";
            }
            new HomePageEvent("show", mode.pageType, firstElement, refresh, 0L);
        }
        if (adapter instanceof BaseAdPostListAdapter) {
            BaseAdPostListAdapter adapter = (BaseAdPostListAdapter) this.adapter;
            adapter.resetAdPending();
        }

        trendingButton.setSelected(mode == Intents.TabMode.TRENDING_MODE);
        followingButton.setSelected(mode == Intents.TabMode.FOLLOW_MODE);
        animateTabSelector(mode == Intents.TabMode.FOLLOW_MODE);
        // Assigned after the exit tracking and event logging, which must still see the old tab.
        currentTab = mode;

        updateFooterVisibility(listView, scrollToTopButton);
    }

    /**
     * Moves the selector under the chosen tab text. If any of the three widths is still 0 before
     * layout, it waits for that view's next layout change, removes its one-shot listener, and
     * tries again.
     */
    public final void animateTabSelector(final boolean isFollow) {
        if (tabSelector == null || trendingTextView == null || followingTextView == null) {
            return;
        }

        int toolBarItemWidth = tabSelector.getWidth();
        int tabTextWidth = followingTextView.getWidth();
        int selectedTabTextWidth;
        if (tabTextWidth == 0) {
            followingTextView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                @Override
                public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                    v.removeOnLayoutChangeListener(this);
                    animateTabSelector(isFollow);
                }
            });
            return;
        }

        tabTextWidth = trendingTextView.getWidth();
        if (tabTextWidth == 0) {
            trendingTextView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                @Override
                public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                    v.removeOnLayoutChangeListener(this);
                    animateTabSelector(isFollow);
                }
            });
            return;
        }

        if (toolBarItemWidth == 0) {
            tabSelector.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                @Override
                public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                    v.removeOnLayoutChangeListener(this);
                    animateTabSelector(isFollow);
                }
            });
            return;
        }

        // Both tabs use the wider text width. For example, a selector 100 wide with texts of 80
        // and 120 gives a scale of 1.2; with a parent at left 300 and width 200, targetX is 300 +
        // 100 - 60 = 340.
        selectedTabTextWidth = Math.max(followingTextView.getWidth(), trendingTextView.getWidth());
        View selectedTab = isFollow ? followingTextView : trendingTextView;
        View parent = (View)selectedTab.getParent();

        float ratio = (float)selectedTabTextWidth / (float)toolBarItemWidth;
        float targetX = parent.getLeft() + (parent.getWidth() / 2.0f) - (selectedTabTextWidth / 2.0f);
        tabSelector.animate().cancel();
        // With the pivot at 0, scaling stretches the selector from its left edge, so the
        // translation alone sets where the scaled bar starts.
        tabSelector.setPivotX(0);
        tabSelector.setScaleX(ratio);
        // An already visible selector slides over 200 ms; a hidden one is placed at once and then
        // shown, so it does not animate in from elsewhere.
        if (tabSelector.getVisibility() == View.VISIBLE) {
            tabSelector.animate().translationX(targetX).setDuration(200).start();
        } else {
            tabSelector.setScaleX(ratio);
            tabSelector.setTranslationX(targetX);
            tabSelector.setVisibility(View.VISIBLE);
        }
    }

    public final void reportAccountState() {
        String token = AccountManager.getAccountToken();
        // Logs a join-page view when no account token is present.
        if (StringUtils2.isEmpty(token)) {
            new RegisterJoinPageViewEvent(false);
        }
    }

    @Override
    public void setMenuVisibility(boolean menuVisible) {
        super.setMenuVisibility(menuVisible);
        // Kept for onResume, which uses it to decide whether to log events.
        this.menuVisible = menuVisible;
    }

    public final void openMessages() {
        // The sign-in check is logged before the message list opens; getUserInfo may still return
        // null here.
        reportAccountState();
        UserInfo userInfo = AccountManager.getUserInfo();
        Intents.openMessageList(getActivity(), userInfo);
        new BCMessagePageEvent(BCMessagePageEvent.Operation.show);
    }

    /**
     * Reports the time spent on the current tab, its item count and paging state, and the last
     * item id, then one event for each followed-user entry when leaving the following tab. For
     * example, with lastResumeTime 10000 and now 25000, the duration is 15000 ms.
     */
    public void trackPageExit() {
        String pageType = currentTab != null ? currentTab.pageType : null;
        long lastItemId;
        long now = System.currentTimeMillis();
        long duration = lastResumeTime > 0 ? now - lastResumeTime : 0;
        // Resetting the start time here means the next exit only counts time after this one.
        lastResumeTime = now;
        int postCnt = 0;
        boolean hasMore = false;
        if (currentTab == Intents.TabMode.FOLLOW_MODE && followFeedAdapter != null) {
            postCnt = followFeedAdapter.getCount();
            hasMore = followFeedAdapter.hasNext;
        }
        else if (currentTab == Intents.TabMode.TRENDING_MODE && discoverAdapter != null) {
            postCnt = discoverAdapter.getCount();
            hasMore = discoverAdapter.hasNext;
        }
        lastItemId = getLastItemId();
        new HomePageEvent(null, pageType, null, false, lastItemId, duration, postCnt, hasMore);
        if (currentTab == Intents.TabMode.FOLLOW_MODE && followFeedAdapter != null) {
            // Uses index-based keyAt and valueAt access, so every entry of followedUsers is
            // reported once in index order.
            for (int i = 0; i < followFeedAdapter.followedUsers.size(); ++i) {
                new HomePageEvent("following", String.valueOf(followFeedAdapter.followedUsers.keyAt(i)), followFeedAdapter.followedUsers.valueAt(i));
            }
        }
    }

}
