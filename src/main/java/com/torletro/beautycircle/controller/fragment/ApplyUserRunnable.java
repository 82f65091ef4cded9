/*
 * Runs on the UI thread to push the fragment's current user info to its profile sections and then
 * into its views through UserInfoTask.updateUserInfo.
 */
package com.torletro.beautycircle.controller.fragment;

public class ApplyUserRunnable implements Runnable {
    private final UserInfoTask task;

    public ApplyUserRunnable(UserInfoTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        DebugPanelFragment.notifySections(task.fragment, DebugPanelFragment.getUserInfo(task.fragment));
        UserInfoTask.applyUserInfo(task, DebugPanelFragment.getUserInfo(task.fragment));
    }
}
