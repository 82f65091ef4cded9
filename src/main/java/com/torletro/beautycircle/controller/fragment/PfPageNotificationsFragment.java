package com.torletro.beautycircle.controller.fragment;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.RecyclerView;

import intents.ActivityLauncher;
import analytics.NotificationSubPageEvent;
import analytics.RegisterJoinPageViewEvent;
import app.appinfo.PfCommons;
import w.ListDividerDecoration;
import app.resources.AppPreferences;
import app.resources.DrawableIds;
import app.resources.LayoutRes2;
import app.resources.StringResources;
import app.resources.ViewIds;
import app.ui.ToastHelper;
import app.util.ClickThrottler;
import app.util.CollectionUtils;
import app.util.HangupListeners;
import app.util.ResourceUtils;

import com.torletro.beautycircle.BaseActivity;
import com.torletro.beautycircle.Intents;
import com.torletro.beautycircle.controller.adapter.PfNotificationListAdapter;
import com.torletro.beautycircle.controller.adapter.PfUserRecommendListAdapter;
import com.torletro.beautycircle.controller.clflurry.BCMessagePageEvent;
import com.torletro.beautycircle.model.NotificationNew;
import com.torletro.beautycircle.model.Post;
import com.torletro.beautycircle.model.network.FeatureFlags;
import com.torletro.beautycircle.model.network.NetworkUser;
import com.torletro.beautycircle.model.network.NotificationApi;
import com.torletro.beautycircle.utility.AccountManager;
import com.torletro.beautycircle.utility.DialogUtils;
import com.torletro.beautycircle.utility.RefreshManager;
import com.torletro.beautycircle.utility.doserver.DoNetworkBA;
import com.torletro.beautycircle.utility.doserver.DoNetworkManager;
import com.torletro.beautycircle.utility.doserver.DoNetworkUser;
import com.torletro.you.chat.ChatManager;
import com.renvivel.model.network.account.UserInfo;
import com.pf.common.android.PackageUtils;
import com.pf.common.utility.Log;
import com.pf.common.utility.PromisedTask;

import java.util.Date;
import java.util.List;
import java.util.Objects;
import java.util.Timer;
import java.util.TimerTask;

public class PfPageNotificationsFragment extends PromoteRegisterFragment {

    static final String TAG              = "PfPageNotificationsFragment";
    private static final long   AUTO_HIDE_DELAY  = 3000L;
    private static       boolean sNetworkError = false;
    private Timer mTimer = null;
    private boolean mHasFriendAlert = false;
    private boolean mHasYouAlert = false;
    private boolean mHasMessageAlert = false;
    private boolean mHasAdvisorsAlert;
    private View mPeopleAlertView = null;
    private View mYouAlertView = null;
    private View mMessageAlertView = null;
    private View mAdvisorsAlertView = null;
    // 0: people, 1: you, 2: messages, 3: advisors
    private int mCurrentTab = 0;

    private PfNotificationListAdapter mNotificationAdapter;
    private boolean mLoggedIn = false;
    private boolean mMenuVisible = false;

    @Override
    public void retryLoad() {
        if (adapter != null) {
            adapter.refresh();
        }
    }

    public static boolean isLoggedIn() {
        return AccountManager.getAccountToken() != null;
    }

    private final PfNotificationListAdapter.NotificationListener mNotificationListener = new PfNotificationListAdapter.NotificationListener() {
        private boolean loadingShown = false;

        @Override
        public void onStateChanged(boolean empty, boolean networkError) {
            if (mCurrentTab != 2) {
                setNetworkError(networkError);
            }
            updateEmptyState(empty);
            if (mCurrentTab == 0) {
                mPeopleRecommendLoaded = !empty;
            }
            if (mCurrentTab == 1) {
                mYouRecommendLoaded = !empty;
            }

        }

        @Override
        public void onLoadStarted() {
            if (swipeRefreshLayout == null || !swipeRefreshLayout.isRefreshing()) {
                setFooterLoading(true);
            }
        }

        @Override
        public void onContentReady() {
            if (mNotificationAdapter.getCount() > 1 && mCurrentTab == 0) {
                loadRecommendUsers();
            }
        }

        @Override
        public void onFooterAttached(View footerView) {
            PfPageNotificationsFragment.this.footerView = footerView;
            if (footerView != null) {
                footerWaitingCursor = footerView.findViewById(ViewIds.bc_footer_waiting_cursor);
            }
            setFooterLoading(loadingShown);
        }

        @Override
        public void onNotificationRead(String typeName, Date date) {
            setRefreshing(false);
            clearTabAlert(typeName);
            markNotificationRead(typeName, date);
        }

        @Override
        public void onItemCountChanged(int count) {

        }

        @Override
        public void onLoadingChanged(boolean loading) {
            loadingShown = loading;
            setFooterLoading(loading);
        }

        @Override
        public void onPostClicked(Post post) {

        }
    };
    private View mBeautyLoverBanner;
    private View mFollowSuggestionView;
    private TextView mFollowSubtitle;
    private TextView mFollowTitle;
    private UserRecommendFragment mYouRecommendFragment;
    private UserRecommendFragment mPeopleRecommendFragment;
    private Fragment mCurrentRecommendFragment;

    private final AccountManager.UserInfoListener mAccountListener = new AccountManager.UserInfoListener() {
        @Override
        public void onUserInfoChanged(UserInfo userInfo) {
            String accountToken = AccountManager.getAccountToken();
            if (accountToken == null || accountToken.isEmpty()) {
                if (mNotificationAdapter != null)
                    mNotificationAdapter.clear();
                hideAlerts();
                setPromoteVisible(true);
                resetRecommendFragments();
            } else {
                checkNewNotifications();
                setPromoteVisible(false);
                refreshLoginState();
            }
            if (mNotificationAdapter != null) {
                mNotificationAdapter.forceRefresh = true;
            }
            if (mPendingRefresh) {
                mPendingRefresh = false;
            }
            if (shown && isResumed()) {
                refreshLoginState();
            }
        }
    };

    private final RefreshManager.RefreshListener mRefreshListener = new RefreshManager.RefreshListener() {
        @Override
        public void onRefreshEvent(Bundle extras) {
            Log.debugArgs("");
            mPendingRefresh = true;
            if (shown && isResumed()) {
                refreshLoginState();
            }
        }
    };

    private final View.OnClickListener mPeopleClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            selectTab(0);
            reportGuestState();
            if (null != mAdvisorsContainer) {
                mAdvisorsContainer.setVisibility(View.GONE);
            }
            listView.setVisibility(View.VISIBLE);
            if (adapter != mNotificationAdapter) {
                adapter = mNotificationAdapter;
                adapter.attachTo(listView);
            }
            if (mNotificationAdapter != null) {
                mNotificationAdapter.setActive(true);
                if (!mNotificationAdapter.switchType("Friend")) {
                    updateEmptyState(mNotificationAdapter.getCount() <= 1);
                }
            }

            updateFooterVisibility(listView, scrollToTopButton);
        }
    };

    private final View.OnClickListener mYouClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            selectTab(1);
            reportGuestState();
            if (null != mAdvisorsContainer) {
                mAdvisorsContainer.setVisibility(View.GONE);
            }
            listView.setVisibility(View.VISIBLE);
            if (adapter != mNotificationAdapter) {
                adapter = mNotificationAdapter;
                adapter.attachTo(listView);
            }
            if (mNotificationAdapter != null) {
                mNotificationAdapter.setActive(true);
                if (!mNotificationAdapter.switchType("You")) {
                    updateEmptyState(mNotificationAdapter.getCount() <= 1);
                }
            }

            updateFooterVisibility(listView, scrollToTopButton);
        }
    };

    private final View.OnClickListener mMessageClickListener = new ClickThrottler().throttleClick(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (AccountManager.getUserInfo() == null) {
                ActivityLauncher.setSignInPage("message_page");
                AccountManager.requestAccountToken(getActivity(), ResourceUtils.getString(StringResources.bc_promote_register_title_messages), new AccountManager.LoginCallback() {
                    @Override
                    public void onFail() {
                        ToastHelper.show5("Get AccountToken Fail");
                    }

                    @Override
                    public void onCancel() {
                        ToastHelper.show5("Get AccountToken Cancel");
                    }

                    @Override
                    public void onSuccess(String accountToken) {
                        openMessagePage();
                    }
                });
            } else {
                openMessagePage();
            }
        }
    });

    private final View.OnClickListener mAdvisorsClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (null != mAdvisorsContainer) {
                selectTab(3);
                updateFooterVisibility(listView, scrollToTopButton);
                ensureAdvisorsFragment();
                listView.setVisibility(View.GONE);
                if (null != mAdvisorsContainer) {
                    mAdvisorsContainer.setVisibility(View.VISIBLE);
                }
            }
        }
    };

    private View mPeopleTab;
    private View mYouTab;
    private View mMessageButton;
    private View mAdvisorsTab;
    private View mAdvisorsDivider;
    private View mAdvisorsContainer;

    private Fragment mAdvisorsFragment;

    private final RefreshManager.RefreshListener mChatRefreshListener = new RefreshManager.RefreshListener() {
        @Override
        public void onRefreshEvent(Bundle extras) {
            Activity activity = getActivity();
            if (activity != null) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mMessageButton.setVisibility(FeatureFlags.isChatEnabled() ? View.VISIBLE : View.INVISIBLE);
                    }
                });
            }
        }
    };

    private final ChatManager.UnreadListener mUnreadListener = new ChatManager.UnreadListener() {
        @Override
        public void onUnreadChanged() {
            if (FeatureFlags.isChatEnabled() && AccountManager.getUserInfo() != null) {
                final int unreadCount = ChatManager.getInstance().getUnreadCount();
                Log.debugArgs("U unread count=", unreadCount);
                if (mMessageAlertView != null) {
                    mMessageAlertView.post(new Runnable() {
                        @Override
                        public void run() {
                            if (unreadCount > 0) {
                                mHasMessageAlert = true;
                                mMessageAlertView.setVisibility(View.VISIBLE);
                                updateBottomBarBadge(true);
                            } else {
                                mHasMessageAlert = false;
                                mMessageAlertView.setVisibility(View.GONE);
                                if (!mHasFriendAlert && !mHasYouAlert) {
                                    updateBottomBarBadge(false);
                                }
                            }
                        }
                    });
                }
            }
        }
    };
    private boolean mPendingRefresh  = false;
    private boolean mResumed         = false;
    private int     mRecommendCount  = -1;
    private boolean mPeopleRecommendLoaded;
    private boolean mYouRecommendLoaded;
    private boolean mHasRecommendUsers;

    @Override
    public void updateFooterVisibility(View listView, View scrollToTopButton) {
        if (mCurrentTab == 2) {
            fadeViewVisibility(scrollToTopButton, false);
        } else {
            super.updateFooterVisibility(listView, scrollToTopButton);
        }
    }

    private void checkNewNotifications() {
        new PromisedTask<Void, Void, NotificationNew>() {
            @Override
            public NotificationNew doWork(Void params) {
                String accountToken = AccountManager.getAccountToken();
                if (accountToken == null || accountToken.isEmpty()) {
                    return null;
                }
                try {
                    UserInfo ui = AccountManager.getUserInfo();
                    if (ui != null) {
                        PromisedTask<?, ?, NotificationNew> task = NotificationApi.checkNew(ui.id, true, false, false);
                        return task.get2();
                    }
                } catch (Exception e) {
                    Log.errorThrowable(TAG, "checkNewNotification", e);
                }
                return null;
            }
        }.execute2(null).chainTo(new PromisedTask.ResultTask<NotificationNew>() {
            @Override
            public NotificationNew doWork(NotificationNew result) {
                if (result != null && result.countYou > 0) {
                    AppPreferences.getInstance().setInt("NotificationYouCount", 1);
                }
                return super.doWork(result);
            }

            @Override
            public void onResult(NotificationNew result) {
                updateAlerts(result);
            }
        });
    }

    private Timer getTimer() {
        if (mTimer == null) {
            mTimer = new Timer();
        }
        return mTimer;
    }

    @Override
    public void setPromoteVisible(boolean visible) {
        super.setPromoteVisible(visible);
        if (visible) {
            autoRegister = true;
            switch (mCurrentTab) {
                case 0:
                case 1:
                case 3:
                    if (promoteBackground != null) {
                        promoteBackground.setVisibility(View.GONE);
                    }
                    if (promoteView != null) {
                        promoteView.setTitle(StringResources.bc_promote_register_title_general_2);
                        promoteView.setSubtitle((String) null);
                    }
                    break;
                case 2:
                    if (promoteBackground != null) {
                        promoteBackground.setVisibility(View.VISIBLE);
                    }
                    if (promoteView != null) {
                        promoteView.setTitle(StringResources.bc_promote_register_title_messages);
                        promoteView.setSubtitle((String) null);
                        promoteView.refresh();
                    }
                    break;
            }
        }
    }

    private void updateBaVisibility() {
        final UserInfo userInfo = AccountManager.getUserInfo();
        if (null != userInfo) {
            DoNetworkManager.fetch()
                    .then(new PromisedTask<DoNetworkManager, Object, DoNetworkBA.Result<DoNetworkBA.IsBAResult>>() {
                        @Override
                        public DoNetworkBA.Result<DoNetworkBA.IsBAResult> doWork(DoNetworkManager doNetworkManager) {
                            if (AccountManager.getAge(new Date()) < doNetworkManager.response.misc.minAge) {
                                reportError(new TaskError(new IllegalStateException("minAge not fit")));
                                return null;
                            } else {
                                try {
                                    return DoNetworkBA.isBA(userInfo.id).get2();
                                } catch (Throwable e) {
                                    reportError(new TaskError(e));
                                    return null;
                                }
                            }
                        }
                    })
                    .then(new PromisedTask<DoNetworkBA.Result<DoNetworkBA.IsBAResult>, Object, DoNetworkUser.Result<List<DoNetworkUser.BAInfo>>>() {
                        @Override
                        public DoNetworkUser.Result<List<DoNetworkUser.BAInfo>> doWork(DoNetworkBA.Result<DoNetworkBA.IsBAResult> isBAResultResult) {
                            if (null != isBAResultResult && null == isBAResultResult.getError()) {
                                try {
                                    return DoNetworkUser.listCalledBA(userInfo.id, 10, null, true).get2();
                                } catch (Throwable e) {
                                    reportError(new TaskError(e));
                                    return null;
                                }
                            } else {
                                reportError(new TaskError(new IllegalStateException("The user is BA or isBAResult is null")));
                                return null;
                            }
                        }
                    })
                    .chainTo(new PromisedTask.ResultTask<DoNetworkUser.Result<List<DoNetworkUser.BAInfo>>>() {
                        @Override
                        public void onResult(DoNetworkUser.Result<List<DoNetworkUser.BAInfo>> listResult) {
                            if (null == listResult || CollectionUtils.isEmpty(listResult.getResults())) {
                                mAdvisorsDivider.setVisibility(View.GONE);
                                mAdvisorsTab.setVisibility(View.GONE);
                            } else {
                                mAdvisorsDivider.setVisibility(View.VISIBLE);
                                mAdvisorsTab.setVisibility(View.VISIBLE);
                            }
                        }

                        @Override
                        public void cancel() {
                            super.cancel();
                            mAdvisorsDivider.setVisibility(View.GONE);
                            mAdvisorsTab.setVisibility(View.GONE);
                        }

                        @Override
                        public void onError(PromisedTask.TaskError tr) {
                            super.onError(tr);
                            PfCommons.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    mAdvisorsDivider.setVisibility(View.GONE);
                                    mAdvisorsTab.setVisibility(View.GONE);
                                }
                            });
                        }
                    });
        } else {
            mAdvisorsDivider.setVisibility(View.GONE);
            mAdvisorsTab.setVisibility(View.GONE);
        }
    }

    private void ensureAdvisorsFragment() {
        if (null == mAdvisorsFragment) {
            if (null != getFragmentManager() && null != mAdvisorsContainer) {
                mAdvisorsFragment = getFragmentManager().findFragmentById(mAdvisorsContainer.getId());
            }
            if (null == mAdvisorsFragment) {
                mAdvisorsFragment = AdvisorsFragment.newInstance(AdvisorsFragment.Page.MENU_MESSAGE.getValue());
                if (null != getFragmentManager()) {
                    getFragmentManager().beginTransaction()
                            .add(mAdvisorsContainer.getId(), mAdvisorsFragment)
                            .commitAllowingStateLoss();
                }
            }
        }
    }

    @Override
    public void onBottomBarAttached(BottomBarFragment bottomBarFragment) {
        if (null != bottomBarFragment && null != this.listView) {
            bottomBarFragment.attachScrollView(this.listView, scrollToTopButton, null);
        }
    }

    private void showPeopleRecommend() {
        final UserInfo me = AccountManager.getUserInfo();
        if (me != null) {
            if (mPeopleRecommendFragment == null) {
                mPeopleRecommendFragment = UserRecommendFragment.newInstance(NetworkUser.UserListType.RECOMMENDATION_IN_NOTIFICATION, me.id, -1);
                mPeopleRecommendFragment.setUserRecommendListener(mRecommendListener);
            }
            showRecommendFragment(mPeopleRecommendFragment);
        }
    }

    private void showYouRecommend() {
        final UserInfo me = AccountManager.getUserInfo();
        if (me != null) {
            if (mYouRecommendFragment == null) {
                mYouRecommendFragment = UserRecommendFragment.newInstance(NetworkUser.UserListType.RECOMMENDATION_IN_NOTIFICATION, me.id, -1);
                mYouRecommendFragment.setUserRecommendListener(mRecommendListener);
            }
            showRecommendFragment(mYouRecommendFragment);
        }
    }

    @Override
    public void onPageShown(int reason) {
        super.onPageShown(reason);
        updateBaVisibility();
        setupAdapter();
        if (AccountManager.getAccountToken() != null) {
            refreshRecommendLists();
        }
    }

    private void markNotificationRead(String typeName, Date date) {
        if (typeName != null && date != null && shown) {
            new NotificationReadTask(this, typeName, date).execute2(null);
        }
    }

    private void refreshRecommendLists() {

        if (!mPeopleRecommendLoaded && mPeopleRecommendFragment != null && mPeopleRecommendFragment.getAdapter() != null) {
            mPeopleRecommendFragment.getAdapter().refresh();
        }
        if (!mYouRecommendLoaded && mYouRecommendFragment != null && mYouRecommendFragment.getAdapter() != null) {
            mYouRecommendFragment.getAdapter().refresh();
        }

    }

    private void hideAlerts() {
        updateBottomBarBadge(false);
        if (mPeopleAlertView != null) {
            mPeopleAlertView.setVisibility(View.GONE);
        }
        if (mYouAlertView != null) {
            mYouAlertView.setVisibility(View.GONE);
        }
        if (mMessageAlertView != null) {
            mMessageAlertView.setVisibility(View.GONE);
        }
    }

    private void clearSelectedTabAlert() {

        if (mPeopleTab != null && mPeopleTab.isSelected()) {
            if (mPeopleAlertView != null) {
                mPeopleAlertView.setVisibility(View.GONE);
            }
        } else if (mYouTab != null && mYouTab.isSelected()) {
            if (mYouAlertView != null) {
                mYouAlertView.setVisibility(View.GONE);
            }
        }
    }

    private void clearBottomBadgeIfRead() {
        if (!mHasFriendAlert && !mHasYouAlert && !mHasMessageAlert && !mHasAdvisorsAlert) {
            updateBottomBarBadge(false);
        }
    }

    private void reportGuestState() {
        String accountToken = AccountManager.getAccountToken();
        if (accountToken == null || accountToken.isEmpty()) {
            new RegisterJoinPageViewEvent(false);
        }
    }

    private void selectTab(int tab) {
        switch (tab) {
            case 0:
                if (mPeopleTab != null) {
                    mCurrentTab = 0;
                    ActivityLauncher.setSignInPage("notification_people");
                    if (mLoggedIn) {
                        new NotificationSubPageEvent("people");
                    }
                    mYouTab.setSelected(false);
                    mPeopleTab.setSelected(true);
                    mAdvisorsTab.setSelected(false);
                    mHasFriendAlert = false;
                    if (mPeopleAlertView != null) {
                        mPeopleAlertView.setVisibility(View.GONE);
                    }
                }
                break;
            case 1:
                if (mYouTab != null) {
                    mCurrentTab = 1;
                    ActivityLauncher.setSignInPage("notification_you");
                    if (mLoggedIn) {
                        new NotificationSubPageEvent("you");
                    }
                    mYouTab.setSelected(true);
                    mPeopleTab.setSelected(false);
                    mAdvisorsTab.setSelected(false);
                    mHasYouAlert = false;
                    if (mYouAlertView != null) {
                        mYouAlertView.setVisibility(View.GONE);
                    }
                }
                break;
            case 3:
                // 3 is advisors
                if (null != mAdvisorsTab) {
                    mCurrentTab = 3;
                    if (mLoggedIn) {
                        new NotificationSubPageEvent("advisors");
                    }
                    mYouTab.setSelected(false);
                    mPeopleTab.setSelected(false);
                    mAdvisorsTab.setSelected(true);
                    mHasAdvisorsAlert = false;
                    if (null != mAdvisorsAlertView) {
                        mAdvisorsAlertView.setVisibility(View.GONE);
                    }
                }
        }

        if (mBeautyLoverBanner != null) {
            if (isLoggedIn() && mHasRecommendUsers && tab == 0) {
                mBeautyLoverBanner.setVisibility(View.VISIBLE);
            } else {
                mBeautyLoverBanner.setVisibility(View.GONE);
            }
        }

        clearBottomBadgeIfRead();
        new PromisedTask<Void, Void, Boolean>() {
            @Override
            public Boolean doWork(Void params) {
                String accountToken = AccountManager.getAccountToken();
                if (accountToken == null || accountToken.isEmpty()) {
                    return true;
                }
                return false;
            }
        }.execute2(null).chainTo(new PromisedTask.ResultTask<Boolean>() {
            @Override
            public void onResult(Boolean result) {
                setPromoteVisible(result.booleanValue());
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(LayoutRes2.bc_fragment_pf_notifications, container, false);
        setupViews(inflater, rootView, LayoutRes2.bc_view_header_notification, LayoutRes2.bc_view_footer);
        promoteTitle = getString(StringResources.bc_promote_register_title);
        mBeautyLoverBanner = rootView.findViewById(ViewIds.beauty_lover_banner);

        if (headerView != null) {
            mPeopleTab = rootView.findViewById(ViewIds.bc_notification_people);
            mPeopleTab.setOnClickListener(mPeopleClickListener);
            mYouTab = rootView.findViewById(ViewIds.bc_notification_you);
            mYouTab.setOnClickListener(mYouClickListener);
            mMessageButton = rootView.findViewById(ViewIds.bc_home_message_btn);
            mMessageButton.setVisibility(FeatureFlags.isChatEnabled() ? View.VISIBLE : View.INVISIBLE);
            mMessageButton.setOnClickListener(mMessageClickListener);
            mAdvisorsTab = rootView.findViewById(ViewIds.bc_notification_advisors);
            mAdvisorsTab.setOnClickListener(mAdvisorsClickListener);
            mAdvisorsDivider = rootView.findViewById(ViewIds.bc_notification_advisors_div);
            mAdvisorsContainer = rootView.findViewById(ViewIds.bc_advicors_container);
            mPeopleAlertView = rootView.findViewById(ViewIds.bc_alert_people);
            mYouAlertView = rootView.findViewById(ViewIds.bc_alert_you);
            mMessageAlertView = rootView.findViewById(ViewIds.bc_alert_message);
            mAdvisorsAlertView = rootView.findViewById(ViewIds.bc_alert_advisors);

            if (PackageUtils.isYcpPlatform()) {
                ImageView mHomeButton = (ImageView) rootView.findViewById(ViewIds.bc_top_bar_home);
                mHomeButton.setVisibility(View.VISIBLE);
                mHomeButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        FragmentActivity activity = getActivity();
                        if (HangupListeners.isActivityAlive(activity)) {
                            ((BaseActivity) activity).goHome();
                        }
                    }
                });
            }
            selectTab(mCurrentTab);
            setEmptyView(rootView, StringResources.bc_notification_people_empty, false);
            ViewGroup emptyFollowsLayout = (ViewGroup) rootView.findViewById(ViewIds.bc_empty_data_follow_recommendation_container);
            mFollowSuggestionView = inflater.inflate(LayoutRes2.following_tab_follow_suggestion, emptyFollowsLayout, true);
            mFollowTitle = (TextView) rootView.findViewById(ViewIds.follow_title);
            mFollowSubtitle = (TextView) rootView.findViewById(ViewIds.follow_sub);
        }
        promoteContainer = (RelativeLayout) rootView.findViewById(ViewIds.bc_sign_in_view);
        promoteBackground = rootView.findViewById(ViewIds.bc_chat_hole);
        setupButtons(rootView, true, false, true);
        AccountManager.addUserInfoListener(mAccountListener);
        RefreshManager.notificationRefresh.addListener(mRefreshListener);
        RefreshManager.chatRefresh.addListener(mChatRefreshListener);
        ChatManager.getInstance().addUnreadListener(mUnreadListener);
        attachBottomBar();
        checkNewNotifications();
        return rootView;
    }

    public void resetRecommendFragments() {
        if (mYouRecommendFragment != null) {
            Objects.requireNonNull(getFragmentManager()).beginTransaction().remove(mYouRecommendFragment).commitAllowingStateLoss();
            mYouRecommendFragment = null;
        }
        if (mPeopleRecommendFragment != null) {
            Objects.requireNonNull(getFragmentManager()).beginTransaction().remove(mPeopleRecommendFragment).commitAllowingStateLoss();
            mPeopleRecommendFragment = null;
        }
        mRecommendCount = -1;
        mYouRecommendLoaded = false;
        mPeopleRecommendLoaded = false;

        mFollowSuggestionView.setVisibility(View.GONE);
        mBeautyLoverBanner.setVisibility(View.GONE);
    }

    private void showRecommendFragment(Fragment fragment) {
        FragmentTransaction transaction = Objects.requireNonNull(getFragmentManager()).beginTransaction();
        if (!fragment.isAdded()) {
            if (mCurrentRecommendFragment != null) {
                transaction.hide(mCurrentRecommendFragment);
            }
            try {
                transaction.add(ViewIds.suggestion_list, fragment, fragment.getClass().getName());
                transaction.commitAllowingStateLoss();
                getFragmentManager().executePendingTransactions();
            } catch (IllegalStateException e) {
                Log.error(TAG, e.getMessage());
            }
        } else {
            transaction.hide(mCurrentRecommendFragment).show(fragment);
            transaction.commitAllowingStateLoss();
        }
        mCurrentRecommendFragment = fragment;
    }
    
    private void setupAdapter() {
        if (adapter == null) {
            mNotificationAdapter = new PfNotificationListAdapter(getActivity(), listView, LayoutRes2.bc_view_item_notification_list, mNotificationListener);
            mNotificationAdapter.setFooterLayout(LayoutRes2.bc_view_pf_footer);
            ((RecyclerView) listView).addItemDecoration(new ListDividerDecoration(PfCommons.getAppContext(), DrawableIds.bc_notification_pf_divider));
            adapter = mNotificationAdapter;
            mNotificationAdapter.setActive(true);
        }
        if (mResumed) {
            switch (mCurrentTab) {
                case 0:
                    new NotificationSubPageEvent("people");
                    break;
                case 1:
                    new NotificationSubPageEvent("you");
                    break;
                case 3:
                    new NotificationSubPageEvent("advisors");
                    break;
            }
            reportGuestState();
        }

        Timer timer = getTimer();
        if (mCurrentTab == 0 && mHasFriendAlert && mPeopleAlertView != null && mPeopleAlertView.getVisibility() == View.VISIBLE) {
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    mPeopleAlertView.post(new Runnable() {
                        @Override
                        public void run() {
                            mHasFriendAlert = false;
                            mPeopleAlertView.setVisibility(View.GONE);
                            updateBottomBarBadge(mHasYouAlert || mHasMessageAlert || mHasAdvisorsAlert);
                        }
                    });
                }
            }, AUTO_HIDE_DELAY);
        } else if (mCurrentTab == 1 && mHasYouAlert && mYouAlertView != null && mYouAlertView.getVisibility() == View.VISIBLE) {
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    mPeopleAlertView.post(new Runnable() {
                        @Override
                        public void run() {
                            mHasYouAlert = false;
                            mYouAlertView.setVisibility(View.GONE);
                            updateBottomBarBadge(mHasFriendAlert || mHasMessageAlert || mHasYouAlert || mHasAdvisorsAlert);
                        }
                    });
                }
            }, AUTO_HIDE_DELAY);
        }
        if (sNetworkError) {
            adapter.forceRefresh = true;
            adapter.setUseCache(false);
            adapter.refresh();
        }
        refreshLoginState();
    }

    @Override
    public void onPageHidden() {
        if (shown) {
            clearBottomBadgeIfRead();
            clearSelectedTabAlert();
        }

        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
        super.onPageHidden();
    }

    @Override
    public void onDestroyView() {
        AccountManager.removeUserInfoListener(mAccountListener);
        RefreshManager.notificationRefresh.removeListener(mRefreshListener);
        RefreshManager.chatRefresh.removeListener(mChatRefreshListener);
        ChatManager.getInstance().removeUnreadListener(mUnreadListener);
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();
        updateFooterVisibility(listView, scrollToTopButton);
        Intent intent = getActivity() != null ? getActivity().getIntent() : null;
        if (intent != null) {
            Intents.NotificationTab subPage = (Intents.NotificationTab) intent.getSerializableExtra("SubTabPage");
            intent.putExtra("SubTabPage", Intents.NotificationTab.INVALID);
            if (subPage != null && subPage.index != mCurrentTab) {
                switch (subPage) {
                    case FOLLOWING:
                        mPeopleClickListener.onClick(null);
                        break;
                    case MESSAGES:
                        mMessageClickListener.onClick(null);
                        break;
                    case YOU:
                        mYouClickListener.onClick(null);
                        break;
                    case ADVISORS:
                        mAdvisorsClickListener.onClick(null);
                        break;
                    default:
                        break;
                }
            }
        }
        refreshLoginState();

        if (mLoggedIn && mMenuVisible) {
            updateBaVisibility();

            switch (mCurrentTab) {
                case 0:
                    new NotificationSubPageEvent("people");
                    break;
                case 1:
                    new NotificationSubPageEvent("you");
                    break;
                case 3:
                    new NotificationSubPageEvent("advisors");
                    break;
            }
        }
        if (mMenuVisible) {
            reportGuestState();
        }
        mResumed = true;
    }

    @Override
    public void onPause() {
        super.onPause();
        mResumed = false;
    }

    private void refreshIfExpired() {
        if (mPendingRefresh && mNotificationAdapter != null) {
            mPendingRefresh = false;
            mNotificationAdapter.forceRefresh = true;
        }
        if (mNotificationAdapter != null && mNotificationAdapter.isRefreshExpired()) {
            mNotificationAdapter.forceRefresh = true;
            Log.debugArgs("Set NotificationAdapter ForcedRefresh by refresh expired.");
        }
        if (adapter != null && (adapter.forceRefresh || adapter.isRefreshExpired())) {
            adapter.setUseCache(false);
            adapter.refresh();
        }
        if (adapter instanceof PfNotificationListAdapter) {
            markNotificationRead(((PfNotificationListAdapter) adapter).getCurrentType(), ((PfNotificationListAdapter) adapter).getLatestDate());
        }
    }

    private void clearTabAlert(String typeName) {
        if (typeName == null)
            return;
        if (typeName.equals("Friend")) {
            mHasFriendAlert = false;
        } else if (typeName.equals("You")) {
            mHasYouAlert = false;
        }
    }

    private void updateAlerts(NotificationNew result) {
        if (result == null) {
            return;
        }
        int unreadCount = FeatureFlags.isChatEnabled() ? ChatManager.getInstance().getUnreadCount() : 0;
        Log.debugArgs("U unread count=", unreadCount);
        mHasFriendAlert = result.countFriend > 0;
        mHasYouAlert = result.countYou > 0;
        mHasMessageAlert = AccountManager.getUserInfo() != null && unreadCount > 0;
        boolean bottomBadge = mHasFriendAlert || mHasMessageAlert || mHasYouAlert || mHasAdvisorsAlert;
        updateBottomBarBadge(bottomBadge);
        if (mPeopleAlertView != null) {
            mPeopleAlertView.setVisibility(mHasFriendAlert ? View.VISIBLE : View.GONE);
        }
        if (mYouAlertView != null) {
            mYouAlertView.setVisibility(mHasYouAlert ? View.VISIBLE : View.GONE);
        }
        if (mMessageAlertView != null) {
            mMessageAlertView.setVisibility(mHasMessageAlert ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void onBottomBarDetached(BottomBarFragment bottomBarFragment) {
        if (null != bottomBarFragment && null != this.listView) {
            bottomBarFragment.detachScrollView(this.listView, scrollToTopButton);
        }
    }

    private void updateBottomBarBadge(boolean required) {
        FragmentActivity activity = getActivity();
        if (activity != null) {
            BottomBarFragment bottomBarFragment = (BottomBarFragment) activity.getSupportFragmentManager().findFragmentById(ViewIds.fragment_bottombar_panel);
            if (bottomBarFragment != null) {
                bottomBarFragment.setTabAlert(required, BottomBarFragment.Tab.Notifications);
            }
        }
    }

    private void refreshLoginState() {
        new PromisedTask<Void, Void, Boolean>() {
            @Override
            public Boolean doWork(Void params) {
                String accountToken = AccountManager.getAccountToken();
                return accountToken != null && !accountToken.isEmpty();
            }
        }.execute2(null).chainTo(new PromisedTask.ResultTask<Boolean>() {
            @Override
            public void onResult(Boolean result) {
                if (Boolean.TRUE.equals(result)) {
                    setPromoteVisible(false);
                    refreshIfExpired();
                    mLoggedIn = true;
                } else {
                    mLoggedIn = false;
                    setPromoteVisible(true);
                }
            }
        });
    }

    @Override
    public void setMenuVisibility(boolean menuVisible) {
        super.setMenuVisibility(menuVisible);
        mMenuVisible = menuVisible;
    }

    public static boolean isNetworkError() {
        return sNetworkError;
    }

    public static boolean setNetworkError(boolean networkError) {
        sNetworkError = networkError;
        return sNetworkError;
    }

    private final PfUserRecommendListAdapter.UserRecommendListener mRecommendListener = new PfUserRecommendListAdapter.UserRecommendListener() {
        @Override
        public void onCountLoaded(int count) {
            mRecommendCount = count;
            if (count > 0 && AccountManager.getAccountToken() != null) {
                if (mYouTab.isSelected() && !mYouRecommendLoaded) {
                    showFollowSuggestion(1);
                } else if (mPeopleTab.isSelected() && !mPeopleRecommendLoaded) {
                    showFollowSuggestion(0);
                }
                emptyLayout.setVisibility(View.GONE);
            } else {
                if (mYouTab.isSelected()) {
                    DialogUtils.setupEmptyLayout(emptyLayout, StringResources.bc_notification_you_empty, false, retryClickListener);
                } else {
                    DialogUtils.setupEmptyLayout(emptyLayout, StringResources.bc_notification_people_empty, false, retryClickListener);
                }
                emptyLayout.setVisibility(View.VISIBLE);
                mFollowSuggestionView.setVisibility(View.GONE);
            }
        }

    };

    private void showFollowSuggestion(int position) {
        if (position == 0) {
            mFollowSuggestionView.setVisibility(View.VISIBLE);
            mFollowSubtitle.setText(StringResources.bc_following_tab_introduction);
            mFollowTitle.setText(StringResources.bc_following_tab_title);
        } else if (position == 1) {
            mFollowSuggestionView.setVisibility(View.VISIBLE);
            mFollowSubtitle.setText(StringResources.bc_you_tab_introduction);
            mFollowTitle.setText(StringResources.bc_you_tab_title);
        }
    }

    private void updateEmptyState(final boolean isEmpty) {

        Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mCurrentTab == 2) {
                    // if message page, do nothing
                    return;
                }
                if (emptyLayout != null && mYouTab != null) {
                    if (isEmpty) {
                        if (mYouTab.isSelected()) {
                            if (isNetworkError()) {
                                DialogUtils.setupEmptyLayout(emptyLayout, StringResources.bc_error_network_off, false, retryClickListener);
                                emptyLayout.setVisibility(View.VISIBLE);
                            } else {
                                showYouRecommend();
                                if (mRecommendCount > 0) {
                                    emptyLayout.setVisibility(View.GONE);
                                    showFollowSuggestion(1);
                                } else if (mRecommendCount == 0) {
                                    emptyLayout.setVisibility(View.VISIBLE);
                                } else {
                                    emptyLayout.setVisibility(View.GONE);
                                }
                            }
                        } else {
                            if (isNetworkError()) {
                                DialogUtils.setupEmptyLayout(emptyLayout, StringResources.bc_error_network_off, false, retryClickListener);
                                emptyLayout.setVisibility(View.VISIBLE);
                            } else {
                                showPeopleRecommend();
                                if (mRecommendCount > 0) {
                                    emptyLayout.setVisibility(View.GONE);
                                    showFollowSuggestion(0);
                                } else if (mRecommendCount == 0) {
                                    emptyLayout.setVisibility(View.VISIBLE);
                                } else {
                                    emptyLayout.setVisibility(View.GONE);
                                }
                            }
                        }
                    } else {
                        mFollowSuggestionView.setVisibility(View.GONE);
                        emptyLayout.setVisibility(View.GONE);
                    }
                }

            }
        });
    }

    private void loadRecommendUsers() {
        final Activity hostActivity = this.getActivity();
        if (hostActivity == null || mBeautyLoverBanner == null) {
            return;
        }

        final Long userId = AccountManager.getUserId();
        if (userId == null) {
            mBeautyLoverBanner.setVisibility(View.GONE);
            return;
        }
        NetworkUser.listRecommendUsers("search", userId, null, 3, false)
                .chainTo(new PromisedTask.ResultTask<NetworkUser.RecommandUserResult>() {
                    @Override
                    public void onResult(NetworkUser.RecommandUserResult result) {
                        if (result != null && result.result != null && result.result.size() > 1 && HangupListeners.isFragmentAlive(PfPageNotificationsFragment.this)) {
                            final int[] avatarIds = {ViewIds.recom_avatar1, ViewIds.recom_avatar2, ViewIds.recom_avatar3};
                            if (mCurrentTab == 0) {
                                mBeautyLoverBanner.setVisibility(View.VISIBLE);
                            }
                            final int displayUserCount = Math.min(avatarIds.length, result.result.size());
                            for (int i = 0; i < displayUserCount; ++i) {
                                ImageView avatar = (ImageView) mBeautyLoverBanner.findViewById(avatarIds[i]);
                                Uri uri = result.result.get(i).avatarUrl;
                                if (Uri.EMPTY.equals(uri)) {
                                    uri = null;
                                }

                                avatar.setImageURI(uri);
                                avatar.setVisibility(View.VISIBLE);
                            }

                            mBeautyLoverBanner.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Intents.openUserList(hostActivity, NetworkUser.UserListType.RECOMMENDATION, null, null);
                                }
                            });

                            mHasRecommendUsers = true;
                        }
                    }

                    @Override
                    public void onErrorCode(int errorCode) {
                        super.onErrorCode(errorCode);
                        if (hostActivity instanceof BaseActivity) {
                            ((BaseActivity) hostActivity).handleErrorCode(errorCode);
                        }
                        mHasRecommendUsers = false;
                    }
                });
    }

    private void openMessagePage() {
        reportGuestState();
        Intents.openMessageList(getActivity(), AccountManager.getUserInfo());
        new BCMessagePageEvent(BCMessagePageEvent.Operation.show);
    }
}
