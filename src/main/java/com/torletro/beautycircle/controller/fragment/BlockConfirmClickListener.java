/*
 * Handles the confirm button of the block dialog by sending a block or unblock request for the
 * displayed user with the account token. It chains the matching success task, which flips the
 * cached blocked flag.
 */
package com.torletro.beautycircle.controller.fragment;

import android.content.DialogInterface;

import com.torletro.beautycircle.model.network.NetworkUser;

public class BlockConfirmClickListener implements DialogInterface.OnClickListener {
    /**
     * Kept package-visible so the success tasks can walk back through the callback chain to reach
     * the fragment.
     */
    final BlockTokenCallback tokenCallback;
    private final boolean unblock;
    private final String token;

    public BlockConfirmClickListener(BlockTokenCallback tokenCallback, boolean unblock, String token) {
        this.tokenCallback = tokenCallback;
        this.unblock = unblock;
        this.token = token;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (unblock) {
            NetworkUser.unblockUser(token, DebugPanelFragment.getUserId(tokenCallback.menuItemListener.moreMenuListener.fragment))
                    .chainTo(new UnblockSuccessTask(this));
        } else {
            NetworkUser.blockUser(token, DebugPanelFragment.getUserId(tokenCallback.menuItemListener.moreMenuListener.fragment))
                    .chainTo(new BlockSuccessTask(this));
        }
    }
}
