/*
 * Builds and shows the profile's overflow popup, anchored on the clicked view. Report and block
 * entries are added only when DebugPanelFragment.isOwnProfileMenu accepts the current user info;
 * otherwise the popup opens empty.
 */
package com.torletro.beautycircle.controller.fragment;

import android.view.Menu;
import android.view.View;
import android.widget.PopupMenu;

import androidx.fragment.app.FragmentActivity;

import app.resources.StringResources;

public class MoreMenuClickListener implements View.OnClickListener {
    final DebugPanelFragment fragment;

    public MoreMenuClickListener(DebugPanelFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        final FragmentActivity activity = fragment.getActivity();
        final PopupMenu popup = new PopupMenu(activity, v);
        final Menu menu = popup.getMenu();
        if (DebugPanelFragment.isOwnProfileMenu(DebugPanelFragment.getUserInfo(fragment))) {
            menu.add(StringResources.bc_post_comment_menu_report)
                    .setOnMenuItemClickListener(new ReportMenuItemListener(MoreMenuClickListener.this, activity));
            // A null blocked flag counts as not blocked, so the entry reads block. Its label
            // matches the wording that BlockTokenCallback later picks from the same flag.
            menu.add(Boolean.TRUE.equals(DebugPanelFragment.getUserInfo(fragment).isBlocked) ?
                    StringResources.bc_post_more_menu_unblock : StringResources.bc_post_more_menu_block)
                    .setOnMenuItemClickListener(new BlockMenuItemListener(MoreMenuClickListener.this, activity));
        }
        popup.show();
    }


}
