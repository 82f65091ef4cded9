package veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.brandcampaign;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pf.common.utility.Log;
import com.pf.common.utility.UriUtils;
import com.torletro.youcammakeup.kernelctrl.ShareActionProvider;

/**
 * Shares a photo (a brand campaign's result, a consultation look) straight to one app: Facebook,
 * Instagram, WeChat, mail..., or through the system chooser when no app is named or the app is
 * missing.
 */
public final class ShareUtils {
    private static final String TAG = "ShareUtils";

    private ShareUtils() {
    }

    /** The app a share goes to. */
    public enum Target {
        FACEBOOK_ME(ShareActionProvider.ShareActionType.FACEBOOK),
        INSTAGRAM(ShareActionProvider.ShareActionType.INSTAGRAM),
        U(ShareActionProvider.ShareActionType.U),
        WECHAT(ShareActionProvider.ShareActionType.WECHAT),
        WECHAT_MOMENT(ShareActionProvider.ShareActionType.WECHAT_MOMENT),
        TWITTER(ShareActionProvider.ShareActionType.TWITTER),
        WEIBO(ShareActionProvider.ShareActionType.WEIBO),
        EMAIL(ShareActionProvider.ShareActionType.EMAIL),
        NONE(ShareActionProvider.ShareActionType.OTHERS);

        public final ShareActionProvider.ShareActionType actionType;

        Target(ShareActionProvider.ShareActionType actionType) {
            this.actionType = actionType;
        }
    }

    /** What one share carries: the photo, the app, and for mail a subject and text. */
    public static final class ShareContent {
        @Nullable
        public final Uri uri;
        @NonNull
        public final Target target;
        @Nullable
        public final String subject;
        @Nullable
        public final String content;

        ShareContent(ShareContentBuilder builder) {
            uri = builder.uri;
            target = builder.target;
            subject = builder.subject;
            content = builder.content;
        }

        public static final class ShareContentBuilder {
            private Uri uri;
            private Target target = Target.NONE;
            private String subject;
            private String content;

            public ShareContentBuilder setUri(@Nullable Uri uri) {
                this.uri = uri;
                return this;
            }

            public ShareContentBuilder setTarget(@Nullable Target target) {
                this.target = target == null ? Target.NONE : target;
                return this;
            }

            public ShareContentBuilder setSubject(@Nullable String subject) {
                this.subject = subject;
                return this;
            }

            public ShareContentBuilder setContent(@Nullable String content) {
                this.content = content;
                return this;
            }

            public ShareContent build() {
                return new ShareContent(this);
            }
        }
    }

    /** The share target of a configured share button; types without a direct target use the chooser. */
    @NonNull
    public static Target targetOf(@Nullable ShareActionProvider.ShareActionType type) {
        for (Target target : Target.values()) {
            if (target.actionType == type) {
                return target;
            }
        }
        return Target.NONE;
    }

    /**
     * Sends the photo to the target app; when that app is not installed (or no app is named) the
     * system chooser opens instead.
     */
    public static void share(@NonNull Activity activity, @NonNull ShareContent share) {
        final Intent intent = new Intent(Intent.ACTION_SEND)
                .setType(share.target == Target.EMAIL ? "message/rfc822" : "image/*")
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        if (share.uri != null) {
            intent.putExtra(Intent.EXTRA_STREAM, UriUtils.toContentUri(share.uri));
        }
        if (!TextUtils.isEmpty(share.subject)) {
            intent.putExtra(Intent.EXTRA_SUBJECT, share.subject);
        }
        if (!TextUtils.isEmpty(share.content)) {
            intent.putExtra(Intent.EXTRA_TEXT, share.content);
        }
        final ShareActionProvider.ShareActionType type = share.target.actionType;
        if (type.packageName != null) {
            if (type.activityName != null) {
                intent.setClassName(type.packageName, type.activityName);
            } else {
                intent.setPackage(type.packageName);
            }
            try {
                activity.startActivity(intent);
                return;
            } catch (ActivityNotFoundException e) {
                Log.warn(TAG, "no " + type.defaultLabel + " app, the chooser opens");
                intent.setComponent(null).setPackage(null);
            }
        }
        activity.startActivity(Intent.createChooser(intent, null));
    }
}
