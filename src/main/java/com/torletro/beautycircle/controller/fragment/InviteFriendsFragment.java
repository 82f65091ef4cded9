/*
 * Builds the invite-friends page: a row of platform tabs (contacts, twitter, more), each showing
 * its own panel, with buttons inside the panels that share one invite through the host activity.
 * onCreateView inflates the layout, then calls bindPlatformButtons, then bindInviteButtons, then
 * attaches the bottom bar. That order matters because bindInviteButtons ends in
 * updatePanelVisibility, which dereferences the tab views and panels bound by both methods.
 * selectedPlatform is the shared state: tab clicks set it, and updatePanelVisibility maps it to
 * panel visibility and tab activation. Each share button creates an InviteEvent and, when the host
 * is a BaseFbActivity and share info exists, hands off to ShareOutUtils; otherwise it only logs an
 * error.
 */
package com.torletro.beautycircle.controller.fragment;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentActivity;

import com.torletro.beautycircle.BaseFbActivity;
import com.torletro.beautycircle.utility.ShareOutUtils;
import com.pf.common.android.PackageUtils;
import com.pf.common.utility.Log;

import app.resources.LayoutRes2;
import app.resources.StringResources;
import app.resources.ViewIds;
import analytics.InviteEvent;
import w.dialogs.AlertDialog;

/**
 * The apex page of inviting friends
 */
public class InviteFriendsFragment extends BasePagingFragment {
    /**
     * Inflated layout root. Every findViewById in this class searches it, so it must be set before
     * either bind method runs.
     */
    public View rootView;
    public View contactsButton;
    public View twitterButton;
    public View moreButton;

    public View contactsPanel;
    public View twitterPanel;
    public View morePanel;

    /**
     * Selected tab code: 0 for contacts, 2 for twitter, 3 for more. It starts at 0, so the
     * contacts panel shows first. Any other value hides all three panels and deactivates all tabs.
     */
    public int selectedPlatform = 0;

    // ---- UI helpers
    public final void bindPlatformButtons() {
        contactsButton = rootView.findViewById(ViewIds.bc_invite_contacts);
        twitterButton = rootView.findViewById(ViewIds.bc_invite_twitter);
        moreButton = rootView.findViewById(ViewIds.bc_invite_more);

        // The twitter tab is only made visible here, when this is not an alt-store build and
        // com.twitter.android is enabled. Otherwise it keeps whatever visibility the layout gives
        // it.
        if (!PackageUtils.isAltStoreBuild()
                && PackageUtils.isPackageEnabled(getContext(), "com.twitter.android")) {
            twitterButton.setVisibility(View.VISIBLE);
        }

        contactsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new InviteEvent("click_platform", "contact");
                // Each tab click records its code and reapplies visibility, so the panels follow
                // the last tab tapped.
                selectedPlatform = 0;
                updatePanelVisibility();
            }
        });

        twitterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new InviteEvent("click_platform", "twitter");
                selectedPlatform = 2;
                updatePanelVisibility();
            }
        });

        moreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new InviteEvent("click_platform", "more");
                selectedPlatform = 3;
                updatePanelVisibility();
            }
        });
    }

    public final void bindInviteButtons() {
        contactsPanel = rootView.findViewById(ViewIds.bc_invite_panel_contacts);
        twitterPanel = rootView.findViewById(ViewIds.bc_invite_panel_twitter);
        morePanel = rootView.findViewById(ViewIds.bc_invite_panel_more);

        // Share info is read once at bind time and captured by every listener below. If it is
        // null, each click falls through to the error log.
        final ShareOutUtils.ShareInfo shareInfo = ShareOutUtils.getInviteShareInfo();
        View button;
        button = rootView.findViewById(ViewIds.bc_invite_via_contacts);
        // Buttons missing from the layout are skipped, so a layout can leave out any of these
        // without breaking binding.
        if (button != null) {
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    new InviteEvent("invite_via_contact", "contact");
                    FragmentActivity activity = getActivity();
                    if (activity instanceof BaseFbActivity &&
                            shareInfo != null) {
                        // The third argument passed to ShareOutUtils picks the share target:
                        // either an app package name or an x.-prefixed channel tag, here x.sms for
                        // contacts.
                        ShareOutUtils.share((BaseFbActivity)activity, shareInfo, "x.sms");
                    } else {
                        Log.error("PageInviteFriendsFragment",
                                "Send invitation (CONTACT) without a BaseFbActivity: " + shareInfo);
                    }
                }
            });
        }

        button = rootView.findViewById(ViewIds.bc_invite_via_twitter);
        if (button != null) {
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    new InviteEvent("invite_via_twitter", "twitter");
                    FragmentActivity activity = getActivity();
                    if (activity instanceof BaseFbActivity &&
                            shareInfo != null) {
                        ShareOutUtils.share((BaseFbActivity)activity, shareInfo, "com.twitter.android");
                    } else {
                        Log.error("PageInviteFriendsFragment",
                                "Send invitation (TWITTER) without a BaseFbActivity: " + shareInfo);
                    }
                }
            });
        }

        button = rootView.findViewById(ViewIds.bc_invite_via_email);
        if (button != null) {
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    new InviteEvent("invite_via_mail", "more");
                    FragmentActivity activity = getActivity();
                    if (activity instanceof BaseFbActivity &&
                            shareInfo != null) {
                        ShareOutUtils.share((BaseFbActivity)activity, shareInfo, "x.email");
                    } else {
                        Log.error("PageInviteFriendsFragment",
                                "Send invitation (MAIL) without a BaseFbActivity: " + shareInfo);
                    }
                }
            });
        }

        button = rootView.findViewById(ViewIds.bc_invite_via_line);
        // This button is shown and wired only when the jp.naver.line.android package is enabled.
        // Otherwise it has no listener and keeps its layout visibility.
        if (button != null && PackageUtils.isPackageEnabled(getContext(), "jp.naver.line.android")) {
            button.setVisibility(View.VISIBLE);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    new InviteEvent("invite_via_line", "more");
                    FragmentActivity activity = getActivity();
                    if (activity instanceof BaseFbActivity &&
                            shareInfo != null) {
                        ShareOutUtils.share((BaseFbActivity)activity, shareInfo, "jp.naver.line.android");
                    } else {
                        Log.error("PageInviteFriendsFragment",
                                "Send invitation (LINE) without a BaseFbActivity: " + shareInfo);
                    }
                }
            });
        }

        button = rootView.findViewById(ViewIds.bc_invite_via_copy_link);
        if (button != null) {
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    new InviteEvent("copy_link", "more");
                    FragmentActivity activity = getActivity();
                    if (activity instanceof BaseFbActivity &&
                            shareInfo != null) {
                        // The clipboard text is the content, a space, then the link from
                        // getShareLink with ref id copylink; content "Join me" and link L give
                        // "Join me L".
                        final String refId = "copylink";
                        String message = shareInfo.content + " " +
                                ((BaseFbActivity)activity).getShareLink(shareInfo, refId);

                        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
                        // Plain-text clip with a null label, set as the new primary clip.
                        ClipData clipData = ClipData.newPlainText(null, message);
                        clipboard.setPrimaryClip(clipData);

                        String title = activity.getString(StringResources.bc_invite_copy_link_dialog_title);
                        String text = activity.getString(StringResources.bc_invite_copy_link_dialog_desc);
                        // Confirmation dialog only. Its OK button has no listener and just closes
                        // the dialog.
                        new AlertDialog.StyledBuilder(activity)
                                .setTitle(title)
                                .setPositiveButtonRes(StringResources.bc_dialog_button_ok, null)
                                .setMessage(text)
                                .show10();
                    } else {
                        Log.error("PageInviteFriendsFragment",
                                "Send invitation (LINK) without a BaseFbActivity: " + shareInfo);
                    }
                }
            });
        }

        // Applies the initial selection once all panels exist. It needs the tab views from
        // bindPlatformButtons, so that method must run first.
        updatePanelVisibility();
    }

    public final void updatePanelVisibility() {
        // Each panel and tab pair is keyed by one code, so for codes 0, 2 and 3 exactly one pair
        // is visible and activated.
        contactsPanel.setVisibility(selectedPlatform == 0 ? View.VISIBLE : View.GONE);
        twitterPanel.setVisibility(selectedPlatform == 2 ? View.VISIBLE : View.GONE);
        morePanel.setVisibility(selectedPlatform == 3 ? View.VISIBLE : View.GONE);

        contactsButton.setActivated(selectedPlatform == 0);
        twitterButton.setActivated(selectedPlatform == 2);
        moreButton.setActivated(selectedPlatform == 3);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        rootView = inflater.inflate(LayoutRes2.bc_fragment_page_invite_friend, container, false);
        bindPlatformButtons();
        bindInviteButtons();
        // Attach runs after binding, and detachBottomBar in the base onDestroyView pairs with it.
        attachBottomBar();

        return rootView;
    }
}
