package com.torletro.youcammakeup.kernelctrl;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;
import com.pf.common.utility.Log;
import com.torletro.youcammakeup.kernelctrl.dataeditcenter.MakeupLookSettings;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Shares saved photos and videos with other apps: which apps can take the media (ShareTarget),
 * the well-known apps the share page offers first (ShareActionType), and the send itself.
 * Each provider fixes the kind of media (mime type) and whether several items go at once.
 */
public abstract class ShareActionProvider {
    private static final String TAG = "ShareActionProvider";

    /** The look of the photo being shared, set while a share page is open; cleared when it closes. */
    @Nullable
    public static volatile ShareLookInfo.LookInfoHolder currentLookInfo;
    /** Told when the share page has saved the photo with its look. */
    @Nullable
    public static volatile ShareLookInfo.LookSavedListener shareLookInfoListener;

    @NonNull
    public final Activity activity;
    @NonNull
    public final String mimeType;
    public final boolean multiple;

    protected ShareActionProvider(@NonNull Activity activity, @NonNull String mimeType, boolean multiple) {
        this.activity = activity;
        this.mimeType = mimeType;
        this.multiple = multiple;
    }

    /** The intent the targets must answer: a send of this provider's media. */
    public Intent getShareRequest() {
        return new Intent(multiple ? Intent.ACTION_SEND_MULTIPLE : Intent.ACTION_SEND).setType(mimeType);
    }

    /** The apps that answer request, as share targets, in the package manager's order. */
    public List<ShareTarget> queryShareTargets(int flags, @NonNull Intent request) {
        final PackageManager packageManager = activity.getPackageManager();
        final List<ResolveInfo> infos = packageManager.queryIntentActivities(request, flags);
        final List<ShareTarget> targets = new ArrayList<>();
        if (infos != null) {
            for (ResolveInfo info : infos) {
                if (info.activityInfo != null) {
                    targets.add(new ShareTarget(info));
                }
            }
        }
        return targets;
    }

    /**
     * Sends uris to target, or through the system chooser when target is null. The future is
     * done once the send has been handed to the system: true when an app took it.
     */
    public ListenableFuture<Boolean> shareTo(@Nullable ActivityInfo target, @NonNull List<Uri> uris) {
        if (uris.isEmpty()) {
            return Futures.immediateFuture(false);
        }
        Intent intent = buildSendIntent(uris);
        if (target != null) {
            intent.setComponent(new ComponentName(target.packageName, target.name));
        } else {
            intent = Intent.createChooser(intent, null);
        }
        return Futures.immediateFuture(start(activity, intent));
    }

    protected Intent buildSendIntent(@NonNull List<Uri> uris) {
        final Intent intent = getShareRequest().addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        if (multiple) {
            intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, new ArrayList<>(uris));
        } else {
            intent.putExtra(Intent.EXTRA_STREAM, uris.get(0));
        }
        return intent;
    }

    static boolean start(Activity activity, Intent intent) {
        try {
            activity.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException | SecurityException e) {
            Log.errorThrowable(TAG, "share", e);
            return false;
        }
    }

    /** Sends link as text to the app of info. */
    public static void shareLink(@NonNull Activity activity, @NonNull ResolveInfo info, @NonNull String link) {
        final Intent intent = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, link);
        intent.setComponent(new ComponentName(info.activityInfo.packageName, info.activityInfo.name));
        start(activity, intent);
    }

    /** One app that can take the media. */
    public static class ShareTarget {
        @NonNull
        public final ResolveInfo info;

        public ShareTarget(@NonNull ResolveInfo info) {
            this.info = info;
        }

        public String getPackageName() {
            return info.activityInfo.packageName;
        }

        /** Whether the app is still installed. */
        public boolean isAvailable() {
            try {
                return PackageUtilsHolder.packageManager().getActivityInfo(
                        new ComponentName(info.activityInfo.packageName, info.activityInfo.name), 0) != null;
            } catch (PackageManager.NameNotFoundException e) {
                return false;
            }
        }

        /** Whether this target is the app of type. */
        public boolean supports(@NonNull ShareActionType type) {
            return type.packageName != null && type.packageName.equals(getPackageName())
                    && (type.activityName == null || type.activityName.equals(info.activityInfo.name));
        }

        public Drawable getIcon() {
            return info.loadIcon(PackageUtilsHolder.packageManager());
        }

        public CharSequence getLabel() {
            return info.loadLabel(PackageUtilsHolder.packageManager());
        }

        public ListenableFuture<Boolean> share(@NonNull ShareActionProvider provider, @NonNull List<Uri> uris) {
            return provider.shareTo(info.activityInfo, uris);
        }
    }

    private static final class PackageUtilsHolder {
        static PackageManager packageManager() {
            return app.appinfo.PfCommons.getAppContext().getPackageManager();
        }
    }

    /**
     * The apps the share page offers by name. The app's own community (BEAUTY_CIRCLE, U) and
     * OTHERS (the system chooser) are not outside apps.
     */
    public enum ShareActionType {
        BEAUTY_CIRCLE(null, null, "Beauty Circle"),
        U(null, null, "U"),
        FACEBOOK("com.facebook.katana", null, "Facebook"),
        INSTAGRAM("com.instagram.android", null, "Instagram"),
        INSTAGRAM_STORIES("com.instagram.android", null, "Instagram Stories"),
        WHATS_APP("com.whatsapp", null, "WhatsApp"),
        LINE("jp.naver.line.android", null, "LINE"),
        WECHAT("com.tencent.mm", "com.tencent.mm.ui.tools.ShareImgUI", "WeChat"),
        WECHAT_MOMENT("com.tencent.mm", "com.tencent.mm.ui.tools.ShareToTimeLineUI", "Moments"),
        WEIBO("com.sina.weibo", null, "Weibo"),
        TWITTER("com.twitter.android", null, "Twitter"),
        EMAIL(null, null, "Email"),
        MESSAGES(null, null, "Messages"),
        OTHERS(null, null, "Others");

        @Nullable
        public final String packageName;
        @Nullable
        public final String activityName;
        @NonNull
        public final String defaultLabel;

        ShareActionType(@Nullable String packageName, @Nullable String activityName, @NonNull String defaultLabel) {
            this.packageName = packageName;
            this.activityName = activityName;
            this.defaultLabel = defaultLabel;
        }

        /** The installed app of this type that takes provider's media, if any. */
        @Nullable
        public ResolveInfo resolve(@NonNull ShareActionProvider provider) {
            if (packageName == null) {
                return null;
            }
            final Intent request = provider.getShareRequest().setPackage(packageName);
            final List<ResolveInfo> infos = provider.activity.getPackageManager().queryIntentActivities(request, 0);
            for (ResolveInfo info : infos != null ? infos : Collections.<ResolveInfo>emptyList()) {
                if (activityName == null || activityName.equals(info.activityInfo.name)) {
                    return info;
                }
            }
            return null;
        }

        public boolean isAvailable(@NonNull ShareActionProvider provider) {
            return resolve(provider) != null;
        }

        /** Shares the media with this type's installed app; false (done) when it is not installed. */
        public ListenableFuture<Boolean> share(@NonNull ShareActionProvider provider, @NonNull List<Uri> uris) {
            final ResolveInfo info = resolve(provider);
            if (info == null) {
                return com.google.common.util.concurrent.Futures.immediateFuture(false);
            }
            return provider.shareTo(info.activityInfo, uris);
        }

        public CharSequence getLabel(@NonNull ShareActionProvider provider) {
            final ResolveInfo info = resolve(provider);
            return info != null ? info.loadLabel(provider.activity.getPackageManager()) : defaultLabel;
        }

        @Nullable
        public Drawable getIcon(@NonNull ShareActionProvider provider) {
            final ResolveInfo info = resolve(provider);
            return info != null ? info.loadIcon(provider.activity.getPackageManager()) : null;
        }
    }

    /** The look of a shared photo. */
    public static final class ShareLookInfo {
        private ShareLookInfo() {
        }

        /** Where a share page was opened from. */
        public interface ShareSource {
        }

        public interface LookSavedListener {
            void onLookSaved(MakeupLookSettings settings);
        }

        /** The look applied to the photo a share page shares, once the photo is saved. */
        public static final class LookInfoHolder {
            @Nullable
            public final ShareSource source;
            @Nullable
            private MakeupLookSettings lookSettings;

            public LookInfoHolder(@Nullable ShareSource source) {
                this.source = source;
            }

            public synchronized void applyLook(MakeupLookSettings settings) {
                lookSettings = settings;
            }
        }
    }

    /** A single photo. */
    public static class ImageProvider extends ShareActionProvider {
        public ImageProvider(@NonNull Activity activity) {
            super(activity, "image/*", false);
        }
    }

    /** A single video. */
    public static class VideoProvider extends ShareActionProvider {
        public VideoProvider(@NonNull Activity activity) {
            super(activity, "video/mp4", false);
        }
    }

    /** A photo shared from a screen that hosts its own share buttons. */
    public static class Host extends ImageProvider {
        public Host(@NonNull Activity activity) {
            super(activity);
        }
    }

    public static class ImageSingleShareProvider extends ShareActionProvider {
        public ImageSingleShareProvider(@NonNull Activity activity) {
            super(activity, "image/*", false);
        }
    }

    public static class ImageMultiShareProvider extends ShareActionProvider {
        public ImageMultiShareProvider(@NonNull Activity activity) {
            super(activity, "image/*", true);
        }
    }

    /** Any media, one item. */
    public static class SingleShareProvider extends ShareActionProvider {
        public SingleShareProvider(@NonNull Activity activity) {
            super(activity, "*/*", false);
        }
    }

    /** Any media, several items. */
    public static class MultiShareProvider extends ShareActionProvider {
        public MultiShareProvider(@NonNull Activity activity) {
            super(activity, "*/*", true);
        }
    }

    /** In-store mode: only the system chooser is offered, whatever the target. */
    public static class ChooserShareProvider extends ShareActionProvider {
        public ChooserShareProvider(@NonNull Activity activity) {
            super(activity, "image/*", false);
        }

        @Override
        public ListenableFuture<Boolean> shareTo(@Nullable ActivityInfo target, @NonNull List<Uri> uris) {
            return super.shareTo(null, uris);
        }
    }
}
