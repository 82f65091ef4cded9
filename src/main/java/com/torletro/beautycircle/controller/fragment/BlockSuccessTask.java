/*
 * Receives the result of a block request: on success it flips the displayed user's cached blocked
 * flag and shows a toast, and it ignores errors and cancellation.
 */
package com.torletro.beautycircle.controller.fragment;

import com.torletro.beautycircle.utility.ToastHelper;
import com.pf.common.utility.PromisedTask;

import app.resources.StringResources;

public class BlockSuccessTask extends PromisedTask.ResultTask<Void> {
    private final BlockConfirmClickListener confirmListener;

    public BlockSuccessTask(BlockConfirmClickListener confirmListener) {
        this.confirmListener = confirmListener;
    }

    @Override
    public void onErrorCode(int errorCode) {

    }

    @Override
    public void cancel() {
        // Cancellation is routed into onErrorCode, which is empty, so it has no visible effect.
        this.onErrorCode(-2147483643);
    }

    @Override
    public void onResult(Void result) {
        // The flag change and the toast are skipped once the fragment is detached from its
        // activity.
        if (confirmListener.tokenCallback.menuItemListener.moreMenuListener.fragment.isAdded()) {
            DebugPanelFragment.getUserInfo(confirmListener.tokenCallback.menuItemListener.moreMenuListener.fragment).isBlocked = !DebugPanelFragment.getUserInfo(confirmListener.tokenCallback.menuItemListener.moreMenuListener.fragment).isBlocked;
            ToastHelper.showCenteredToast(StringResources.bc_post_more_menu_block_toast);
        }
    }
}
