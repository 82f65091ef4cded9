/*
 * Handles the report menu entry by recording "report_user" as the source type and requesting an
 * account token. ReportTokenCallback opens the report screen once the token arrives.
 */
package com.torletro.beautycircle.controller.fragment;

import android.app.Activity;
import android.view.MenuItem;

import com.torletro.beautycircle.utility.AccountManager;

import analytics.RegisterEvent;

public class ReportMenuItemListener implements MenuItem.OnMenuItemClickListener {
    final MoreMenuClickListener moreMenuListener;
    final Activity activity;

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        RegisterEvent.setSourceType("report_user");
        AccountManager.requestAccountToken(activity, new ReportTokenCallback(this));
        // Returning true marks the click as handled.
        return true;
    }

    public ReportMenuItemListener(MoreMenuClickListener moreMenuListener, Activity activity) {
        this.moreMenuListener = moreMenuListener;
        this.activity = activity;
    }
}
