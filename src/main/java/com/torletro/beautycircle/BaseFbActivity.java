package com.torletro.beautycircle;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.Nullable;

import com.torletro.beautycircle.model.Post;
import com.torletro.beautycircle.utility.AccountManager;
import com.torletro.beautycircle.utility.ShareOutUtils;
import app.ui.ToastHelper;
import com.pf.common.utility.Log;

import app.resources.StringResources;

/**
 * A community page that shares out (to Facebook and other apps). Facebook sign-in is not
 * available here (its SDK is a stand-in), so a share that waits for it fails; shares to other apps
 * go through the system's send intent.
 */
public class BaseFbActivity extends BaseActivity {
    private static final String TAG = "BaseFbActivity";

    /** A share drafted while Facebook sign-in runs; pendingShareTask repeats it afterwards. */
    public boolean hasPendingShare;
    @Nullable
    public Runnable pendingShareTask;

    /** Facebook sign-in: not available, so a drafted share is dropped as failed. */
    public void login() {
        Log.info(TAG, "Facebook sign-in is not available");
        if (hasPendingShare) {
            hasPendingShare = false;
            pendingShareTask = null;
            onShareFailed();
        }
    }

    public void onShareFailed() {
        ToastHelper.showResText(StringResources.bc_share_fail);
    }

    /**
     * Sends the post to the app of packageName (any app when null): the title, the text and the
     * link of the item (productId) or the image.
     */
    public void share(@Nullable String title, @Nullable String description, @Nullable String imageUrl, @Nullable String productId,
                      @Nullable String packageName, @Nullable String link, long postId) {
        StringBuilder text = new StringBuilder();
        for (String part : new String[]{description, link != null ? link : imageUrl}) {
            if (!TextUtils.isEmpty(part)) {
                text.append(text.length() > 0 ? " " : "").append(part);
            }
        }
        Intent intent = new Intent(Intent.ACTION_SEND)
                .setType("text/plain")
                .putExtra(Intent.EXTRA_SUBJECT, title)
                .putExtra(Intent.EXTRA_TEXT, text.toString());
        if (packageName != null) {
            intent.setPackage(packageName);
        }
        try {
            startActivity(packageName != null ? intent : Intent.createChooser(intent, title));
        } catch (ActivityNotFoundException e) {
            Log.warn(TAG, "no app to share to: " + packageName);
            onShareFailed();
        }
    }

    /** The link of what shareInfo shares, marked with where it was shared from (refId). */
    public String getShareLink(ShareOutUtils.ShareInfo shareInfo, @Nullable String refId) {
        if (shareInfo == null || shareInfo.url == null) {
            return "";
        }
        if (refId == null) {
            return shareInfo.url;
        }
        return Uri.parse(shareInfo.url).buildUpon().appendQueryParameter("ref", refId).build().toString();
    }

    /** The "circle it" button of a post (its tag): saves the post to a circle, after sign-in. */
    public void onCircleItClick(View view, @Nullable final Post post) {
        if (post == null) {
            return;
        }
        AccountManager.requestAccountToken(this, new AccountManager.LoginCallback() {
            @Override
            public void onSuccess(String token) {
                Intents.openCircleIt(BaseFbActivity.this, post);
            }
        });
    }
}
