/*
 * Once the token request succeeds, opens the report-user screen for the displayed user with the
 * fragment's source type. Failure and cancellation only show a toast.
 */
package com.torletro.beautycircle.controller.fragment;

import com.torletro.beautycircle.Intents;
import com.torletro.beautycircle.utility.AccountManager;

import app.ui.ToastHelper;

public class ReportTokenCallback implements AccountManager.LoginCallback {
    private final ReportMenuItemListener menuItemListener;

    public ReportTokenCallback(ReportMenuItemListener menuItemListener) {
        this.menuItemListener = menuItemListener;
    }

    @Override
    public void onSuccess(String token) {
        if (menuItemListener.activity != null) {
            Intents.openReportUser(menuItemListener.activity, DebugPanelFragment.getUserId(menuItemListener.moreMenuListener.fragment), DebugPanelFragment.getSourceType(menuItemListener.moreMenuListener.fragment));
        }
    }

    @Override
    public void onFail() {
        ToastHelper.show5("Get AccountToken Fail");
    }

    @Override
    public void onCancel() {
        ToastHelper.show5("Get AccountToken Cancel");
    }
}
