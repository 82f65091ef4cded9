/*
 * Receives the result of an unblock request: on success it flips the cached blocked flag so the
 * menu offers block again, then shows the unblock toast.
 */
package com.torletro.beautycircle.controller.fragment;

import com.torletro.beautycircle.utility.ToastHelper;
import com.pf.common.utility.PromisedTask;

import app.resources.StringResources;

public class UnblockSuccessTask extends PromisedTask.ResultTask<Void> {
    private final BlockConfirmClickListener confirmListener;

    public UnblockSuccessTask(BlockConfirmClickListener confirmListener) {
        this.confirmListener = confirmListener;
    }

    @Override
    public void onErrorCode(int errorCode) {

    }

    @Override
    public void cancel() {
        // Cancellation goes to the empty onErrorCode, so it is silently dropped.
        this.onErrorCode(-2147483643);
    }

    @Override
    public void onResult(Void result) {
        // The flip uses the flag as it is cached when the result arrives, not as it was when the
        // dialog opened.
        DebugPanelFragment.getUserInfo(confirmListener.tokenCallback.menuItemListener.moreMenuListener.fragment).isBlocked = !DebugPanelFragment.getUserInfo(confirmListener.tokenCallback.menuItemListener.moreMenuListener.fragment).isBlocked;
        ToastHelper.showCenteredToast(StringResources.bc_post_more_menu_unblock_toast);
    }
}
