package com.torletro.beautycircle.utility;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import androidx.annotation.Nullable;
import androidx.annotation.StringRes;

import com.torletro.beautycircle.BaseFbActivity;
import com.torletro.beautycircle.BcLib;
import com.torletro.beautycircle.controller.adapter.ShareAdapter;

import app.appinfo.PfCommons;
import app.resources.StringResources;
import app.util.ResourceUtils;

/**
 * Sharing community content out of the app: to another app by its package, by SMS or e-mail
 * ("x.sms", "x.email"), or through the system's share sheet.
 */
public final class ShareOutUtils {
    public static final String TARGET_SMS = "x.sms";
    public static final String TARGET_EMAIL = "x.email";

    /** What is shared: a link with its title, text and image; content is the message sent along. */
    public static class ShareInfo {
        public String url;
        public Uri imageUri;
        public String title;
        public String description;
        public String content;

        /** Fills the message from the title, text and link when it is not set. */
        public void prepare() {
            if (TextUtils.isEmpty(content)) {
                StringBuilder message = new StringBuilder();
                for (String part : new String[]{title, description}) {
                    if (!TextUtils.isEmpty(part)) {
                        message.append(message.length() > 0 ? "\n" : "").append(part);
                    }
                }
                content = message.toString();
            }
        }

        @Override
        public String toString() {
            return "ShareInfo{url=" + url + ", title=" + title + "}";
        }
    }

    private ShareOutUtils() {
    }

    /** The invitation to the community: its text and the community server's page. */
    public static ShareInfo getInviteShareInfo() {
        ShareInfo info = new ShareInfo();
        info.title = ResourceUtils.getString(StringResources.bc_invite_facebook);
        info.description = ResourceUtils.getString(StringResources.bc_invite_facebook_desc);
        info.url = BcLib.getCurrentServerDomain();
        info.prepare();
        return info;
    }

    /** Sends the message and link to target: an app's package, TARGET_SMS or TARGET_EMAIL. */
    public static void share(BaseFbActivity activity, ShareInfo shareInfo, String target) {
        String link = activity.getShareLink(shareInfo, target);
        String text = TextUtils.isEmpty(shareInfo.content) ? link : shareInfo.content + " " + link;
        Intent intent;
        if (TARGET_SMS.equals(target)) {
            intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:")).putExtra("sms_body", text);
        } else if (TARGET_EMAIL.equals(target)) {
            intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"))
                    .putExtra(Intent.EXTRA_SUBJECT, shareInfo.title)
                    .putExtra(Intent.EXTRA_TEXT, text);
        } else {
            activity.share(shareInfo.title, shareInfo.content, shareInfo.imageUri != null ? shareInfo.imageUri.toString() : null,
                    null, target, link, -1L);
            return;
        }
        if (intent.resolveActivity(PfCommons.getAppContext().getPackageManager()) == null) {
            activity.onShareFailed();
            return;
        }
        activity.startActivity(intent);
    }

    /**
     * Lets the user pick where to share (the system's share sheet, titled titleRes); mode says
     * which apps the list may show, packageName preselects one.
     */
    public static void showShareDialog(BaseFbActivity activity, ShareInfo shareInfo, ShareAdapter.ShareListMode mode,
                                       @Nullable String packageName, @StringRes int titleRes) {
        shareInfo.prepare();
        String link = activity.getShareLink(shareInfo, "share");
        Intent send = new Intent(Intent.ACTION_SEND)
                .setType("text/plain")
                .putExtra(Intent.EXTRA_SUBJECT, shareInfo.title)
                .putExtra(Intent.EXTRA_TEXT, TextUtils.isEmpty(shareInfo.content) ? link : shareInfo.content + " " + link);
        if (packageName != null) {
            send.setPackage(packageName);
            activity.startActivity(send);
            return;
        }
        activity.startActivity(Intent.createChooser(send, activity.getString(titleRes)));
    }
}
