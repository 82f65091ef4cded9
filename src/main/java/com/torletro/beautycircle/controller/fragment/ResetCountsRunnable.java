/*
 * Zeroes the profile counters on the UI thread after the signed-in state is cleared. It also
 * resets the first profile section to an empty Me view and clears the refreshing flag.
 */
package com.torletro.beautycircle.controller.fragment;

import com.renvivel.model.network.account.MeADPager;

public class ResetCountsRunnable implements Runnable {
    private final UserInfoTask task;

    public ResetCountsRunnable(UserInfoTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        task.fragment.setCounts(0, 0);
        DebugPanelFragment.setProductFeatureCount(task.fragment, 0);
        DebugPanelFragment.setPostCount(task.fragment, 0);
        DebugPanelFragment.setPhotoCount(task.fragment, 0);
        DebugPanelFragment.setLikedCount(task.fragment, 0);
        DebugPanelFragment.setFollowingCount(task.fragment, 0);
        DebugPanelFragment.setFollowerCount(task.fragment, 0);

        final DebugPanelFragment.ProfileSection section = (DebugPanelFragment.ProfileSection) DebugPanelFragment.getProfileSections(task.fragment).get(0);
        // The first section is reset only if it has the Me display type, and it receives null user
        // info and false for own profile.
        if (section != null && section.getDisplayType() == MeADPager.DisplayType.Me) {
            section.updateSection(null, DebugPanelFragment.isLoggedIn(task.fragment), false);
        }
        DebugPanelFragment.setRefreshingFlag(task.fragment, false);
    }
}
