/*
 * Receives the account token after the block entry is picked and asks the user to confirm. The
 * cached blocked flag chooses between block and unblock wording, and that choice and the token go
 * to BlockConfirmClickListener on the positive button. Failure and cancellation only show a toast.
 */
package com.torletro.beautycircle.controller.fragment;

import android.app.Activity;

import com.torletro.beautycircle.utility.AccountManager;

import app.resources.StringResources;
import app.ui.ToastHelper;
import w.dialogs.AlertDialog;

public class BlockTokenCallback implements AccountManager.LoginCallback {
    final BlockMenuItemListener menuItemListener;

    public BlockTokenCallback(BlockMenuItemListener menuItemListener) {
        this.menuItemListener = menuItemListener;
    }


    @Override
    public void onSuccess(final String token) {
        // A null token ends the flow without a dialog.
        if (token == null) {
            return;
        }
        final int msgRes = StringResources.bc_post_more_menu_block_msg;
        final int btnRes = StringResources.bc_post_more_menu_block_btn;
        // Boolean.TRUE.equals treats a null flag as not blocked, so the default wording is block.
        boolean unblock = Boolean.TRUE.equals(DebugPanelFragment.getUserInfo(menuItemListener.moreMenuListener.fragment).isBlocked);
        final int messageRes = unblock ? StringResources.bc_post_more_menu_unblock_msg : msgRes;
        final int buttonRes = unblock ? StringResources.bc_post_more_menu_unblock_btn : btnRes;
        final Activity activity = menuItemListener.activity;
        // No dialog can be built without an activity, so the flow stops here.
        if (activity == null) {
            return;
        }
        new AlertDialog.StyledBuilder(activity)
                .setNoTitle()
                .setNegativeButtonRes(StringResources.bc_dialog_button_cancel, null)
                .setPositiveButtonRes(buttonRes, new BlockConfirmClickListener(this, unblock, token))
                .setMessageRes(messageRes)
                .show10();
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
