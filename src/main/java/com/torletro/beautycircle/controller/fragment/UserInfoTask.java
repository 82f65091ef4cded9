/*
 * Loads user info for a profile fragment on a worker thread and applies it to the views. doWork
 * picks cached or signed-in info, decides whether the page is the user's own, and either refreshes
 * the signed-in account or queries the displayed user, all while holding the fragment's lock. UI
 * work is posted through PfCommons.runOnUiThread. complete then applies the result, logs a page
 * view for other users' profiles and replays a deferred action-button click.
 */
package com.torletro.beautycircle.controller.fragment;

import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.torletro.beautycircle.controller.activity.MeActivity;
import com.torletro.beautycircle.model.network.NetworkUser;
import com.torletro.beautycircle.utility.AccountManager;
import com.torletro.beautycircle.utility.FeatureUtils;
import com.renvivel.model.network.account.MeADPager;
import com.renvivel.model.network.account.UserInfo;
import com.pf.common.utility.Log;
import com.pf.common.utility.NetworkUtils;
import com.pf.common.utility.PromisedTask;

import app.appinfo.PfCommons;
import app.util.BooleanUtils;
import app.util.HangupListeners;

import analytics.ProfileEvent;

public class UserInfoTask extends PromisedTask<Void, Void, UserInfo> {
    /**
     * Shared with the posted runnables, which reach the fragment through this field.
     */
    final DebugPanelFragment fragment;
    /**
     * When true, complete also logs the page view and settles the displayed user.
     */
    final boolean updateProfile;

    public UserInfoTask(DebugPanelFragment fragment, boolean updateProfile) {
        this.fragment = fragment;
        this.updateProfile = updateProfile;
    }

    /**
     * Drops the cached user info and the caches set below; on the Me tab it also zeroes the
     * counters on the UI thread.
     */
    public final void clearUserState() {
        DebugPanelFragment.setUserInfo(fragment, null);
        DebugPanelFragment.setPostCountCache(fragment, null);
        DebugPanelFragment.setLikeCache(fragment, null);
        DebugPanelFragment.setFollowCache(fragment, null);
        DebugPanelFragment.setPhotoCache(fragment, null);
        DebugPanelFragment.setVideoCache(fragment, null);
        DebugPanelFragment.setTemplateCache(fragment, null);
        DebugPanelFragment.setCircleCache(fragment, null);
        DebugPanelFragment.setLanteTor(fragment, null);
        if (DebugPanelFragment.isMeTab(fragment)) {
            PfCommons.runOnUiThread(new ResetCountsRunnable(this));
        }
    }

    @Override
    public UserInfo doWork(Void param) {
        // The fragment's lock serializes loads so that two tasks cannot interleave their reads and
        // writes of the shared user fields.
        synchronized (DebugPanelFragment.getLock(fragment)) {
            final UserInfo pendingUserInfo;

            // Pending user info is consumed once: it is taken and then cleared. Only when there is
            // none does the signed-in account's info from AccountManager stand in.
            if (DebugPanelFragment.getPendingUserInfo(fragment) != null) {
                pendingUserInfo = DebugPanelFragment.getPendingUserInfo(fragment);
                DebugPanelFragment.setPendingUserInfo(fragment, null);
            } else {
                pendingUserInfo = AccountManager.getUserInfo();
            }
            final Long userId = pendingUserInfo == null ? null : pendingUserInfo.id;
            // The page is the user's own when the fragment holds -1 as its user id, or when that
            // id equals the pending info's id. For example, ids 42 and 42 give true, while 42 with
            // no pending info gives false.
            DebugPanelFragment.setSelfProfile(fragment, DebugPanelFragment.getUserId(fragment) == -1 || ((pendingUserInfo != null) && (DebugPanelFragment.getUserId(fragment) == pendingUserInfo.id)));
            // Another user's page is loaded as a signed-out one is (by its id, as the signed-in user
            // sees it): only the own profile loads and keeps the signed-in account.
            if (DebugPanelFragment.isLoggedIn(fragment) && DebugPanelFragment.isOwnProfile(fragment)) {
                String token = AccountManager.getAccountToken();
                // Without a token, the signed-in state is dropped and loading is marked false,
                // with no network call.
                if (token == null || token.isEmpty()) {
                    if (DebugPanelFragment.isOwnProfile(fragment)) {
                        clearUserState();
                    }
                    DebugPanelFragment.setLoadingState(fragment, false);
                } else {
                    // A fetch runs only when nothing is cached yet or a refresh was requested.
                    // Otherwise the cached state stays, and any pending info simply replaces it.
                    if (DebugPanelFragment.getUserInfo(fragment) == null || DebugPanelFragment.isRefreshNeeded(fragment)) {
                        try {
                            // The local info is stored and posted first, so the views can show it
                            // before the network query returns.
                            DebugPanelFragment.setUserInfo(fragment, pendingUserInfo);
                            if (DebugPanelFragment.getUserInfo(fragment) != null) {
                                PfCommons.runOnUiThread(new ApplyUserRunnable(this));
                            }
                            fragment.setRefreshing(true);
                            DebugPanelFragment.setUserTask(fragment, NetworkUser.queryUserInfo(BooleanUtils.longOrDefault(userId), userId, AccountManager.getAccountToken()));
                            // The query's result from get2 replaces the local info and is written
                            // back to AccountManager with the token read above.
                            DebugPanelFragment.setUserInfo(fragment, (UserInfo) DebugPanelFragment.getUserTask(fragment).get2());
                            DebugPanelFragment.setUpdating(fragment, false);
                            AccountManager.updateUserInfo(token, DebugPanelFragment.getUserInfo(fragment), false);
                            DebugPanelFragment.refreshProfile(fragment);
                            DebugPanelFragment.refreshHeader(fragment);
                        } catch (Exception e) {
                            Log.error("PfPageMeFragment", e.toString());
                            DebugPanelFragment.setFetchSucceeded(fragment, false);
                        }
                    } else if (pendingUserInfo != null) {
                        DebugPanelFragment.setUserInfo(fragment, pendingUserInfo);
                    }
                    DebugPanelFragment.refreshViews(fragment);
                    DebugPanelFragment.setLoadingState(fragment, true);
                }
            } else {
                // Here loading is marked false first. A query runs when nothing is cached, when
                // the cached info lacks a user type, or when a refresh was requested.
                DebugPanelFragment.setLoadingState(fragment, false);
                if ((DebugPanelFragment.getUserInfo(fragment) == null) || (DebugPanelFragment.getUserInfo(fragment).userType == null) || DebugPanelFragment.isRefreshNeeded(fragment)) {
                    try {
                        fragment.setRefreshing(true);
                        DebugPanelFragment.setUserTask(fragment, NetworkUser.queryUserInfo(DebugPanelFragment.getUserId(fragment), AccountManager.getUserId(), AccountManager.getAccountToken()));
                        DebugPanelFragment.setUserInfo(fragment, (UserInfo) DebugPanelFragment.getUserTask(fragment).get2());
                        // A null result marks the user as missing rather than raising an error.
                        DebugPanelFragment.setUserMissing(fragment, DebugPanelFragment.getUserInfo(fragment) == null);
                        DebugPanelFragment.setUpdating(fragment, false);
                        PfCommons.runOnUiThread(new HideViewRunnable(this));
                    } catch (Exception ex) {
                        Log.errorThrowable("PfPageMeFragment", "", ex);
                        // The not-found dialog appears only while the activity is alive and the
                        // network is up, so failures while offline show nothing.
                        if (HangupListeners.isActivityAlive(fragment.getActivity()) && NetworkUtils.isNetworkAvailable()) {
                            PfCommons.runOnUiThread(new ShowErrorDialogRunnable(this));
                        }
                    }
                }
            }
            // The task reference is cleared on every path, so no finished query stays referenced
            // after the load.
            DebugPanelFragment.setUserTask(fragment, null);
        }
        // The returned value is whatever is cached now. It can be null, for example after
        // clearUserState ran because of a missing token.
        return DebugPanelFragment.getUserInfo(fragment);
    }

    /**
     * Applies user info to the header, tabs and counters, and does nothing once the fragment is
     * detached. ApplyUserRunnable also calls it through applyUserInfo to show local info early.
     */
    public final void updateUserInfo(UserInfo sourceUserInfo) {
        if (!fragment.isAdded())
            return;
        // The first section is refreshed only on other users' profiles with tabs present, and only
        // if it has the Me display type.
        if (!DebugPanelFragment.isOwnProfile(fragment) && DebugPanelFragment.getProfileTabs(fragment) != null) {
            final DebugPanelFragment.ProfileSection section = (DebugPanelFragment.ProfileSection) DebugPanelFragment.getProfileSections(fragment).get(0);
            if (section != null && section.getDisplayType() == MeADPager.DisplayType.Me) {
                section.updateSection(sourceUserInfo, DebugPanelFragment.isLoggedIn(fragment), DebugPanelFragment.isOwnProfile(fragment));
            }
        }
        if (DebugPanelFragment.isMeTab(fragment) && sourceUserInfo != null) {
            // The circle tab total adds one for a non-zero liked count and one when brand banners
            // exist. For example, circleCount 3, likedTargetCount 5 and banners give setCounts(5,
            // 5).
            if (sourceUserInfo.circleCount != null) {
                int count = sourceUserInfo.circleCount;
                if (sourceUserInfo.likedTargetCount != null && sourceUserInfo.likedTargetCount > 0) {
                    ++count;
                }
                if (FeatureUtils.hasBrandBanners()) {
                    ++count;
                }
                fragment.setCounts(count, BooleanUtils.intOrZero(sourceUserInfo.likedTargetCount));
            }
            if (sourceUserInfo.productFeatureCount != null) {
                DebugPanelFragment.setProductFeatureCount(fragment, sourceUserInfo.productFeatureCount);
            }
            if (sourceUserInfo.postCount != null) {
                DebugPanelFragment.setPostCount(fragment, sourceUserInfo.postCount);
            }
            if (sourceUserInfo.lookCount != null) {
                DebugPanelFragment.setLookCount(fragment, sourceUserInfo.lookCount);
            }
            if (sourceUserInfo.likedTargetCount != null) {
                DebugPanelFragment.setLikedCount(fragment, sourceUserInfo.likedTargetCount);
            }
            if (sourceUserInfo.followingCount != null) {
                DebugPanelFragment.setFollowingCount(fragment, sourceUserInfo.followingCount);
            }
            if (sourceUserInfo.followerCount != null) {
                DebugPanelFragment.setFollowerCount(fragment, sourceUserInfo.followerCount);
            }
            // Photos and videos share one counter, so 4 photos and 2 videos show 6. The counter
            // updates when either count is present.
            if (sourceUserInfo.photoCount != null || sourceUserInfo.videoCount != null) {
                DebugPanelFragment.setPhotoCount(fragment, BooleanUtils.intOrZero(sourceUserInfo.photoCount) + BooleanUtils.intOrZero(sourceUserInfo.videoCount));
            }
            if (sourceUserInfo.ycpTmplCount != null) {
                DebugPanelFragment.setTemplateCount(fragment, sourceUserInfo.ycpTmplCount);
            }
        }
        // Whenever info is given, the header state, header visibility, latest info and event
        // images are updated on every tab, not only the Me tab.
        if (sourceUserInfo != null) {
            if (DebugPanelFragment.getTabScrollView(fragment) != null) {
                DebugPanelFragment.getTabScrollView(fragment).applyHeaderState(DebugPanelFragment.getHeaderState(fragment, sourceUserInfo, DebugPanelFragment.isLoggedIn(fragment)));
            }
            if (fragment.headerView != null) {
                fragment.headerView.setVisibility(View.VISIBLE);
            }
            DebugPanelFragment.setLatestUserInfo(fragment, sourceUserInfo);
            DebugPanelFragment.notifyEventImages(fragment, sourceUserInfo.eventImageList);
        }
    }

    @Override
    public synchronized void complete(UserInfo result) {
        if (updateProfile) {
            if (fragment.shown && fragment.isAdded()) {
                final Long userId = AccountManager.getUserId();
                // A page view is logged only for another user's profile. This requires a fragment
                // id other than -1, either nobody signed in or a different signed-in id, and
                // cached user info.
                if ((DebugPanelFragment.getUserId(fragment) != -1) && ((userId == null) || (DebugPanelFragment.getUserId(fragment) != userId)) && DebugPanelFragment.getUserInfo(fragment) != null) {
                    new ProfileEvent("show", "pageview_me", Long.toString(DebugPanelFragment.getUserId(fragment)), DebugPanelFragment.getUserInfo(fragment).userType, DebugPanelFragment.getPageSource(fragment), DebugPanelFragment.getSourceId(fragment));
                }
                // The displayed user falls back to the default only when none is set yet.
                DebugPanelFragment.setDisplayedUser(fragment, DebugPanelFragment.getDisplayedUser(fragment) == null ? DebugPanelFragment.getDefaultUser(fragment) : DebugPanelFragment.getDisplayedUser(fragment));
            }
        }
        DebugPanelFragment.onUserInfoLoaded(fragment, result);
        if (result != null) {
            updateUserInfo(result);
        }
        final FragmentActivity activity = fragment.getActivity();
        // The flag is cleared before the click is replayed, so a deferred action-button tap fires
        // at most once. It fires only inside MeActivity when the button exists.
        if (DebugPanelFragment.isPendingClick(fragment)) {
            DebugPanelFragment.setPendingClick(fragment, false);

            if (activity instanceof MeActivity &&
                    ((MeActivity)activity).getTopBarFragment().getActionButton() != null) {
                ((MeActivity)activity).getTopBarFragment().getActionButton().performClick();
            }
        }

        // Refreshing is switched off before the base completion runs.
        fragment.setRefreshing(false);
        super.complete(result);
    }

    /**
     * Static entry used by ApplyUserRunnable that forwards to updateUserInfo.
     */
    public static void applyUserInfo(UserInfoTask task, UserInfo userInfo) {
        task.updateUserInfo(userInfo);
    }

}
