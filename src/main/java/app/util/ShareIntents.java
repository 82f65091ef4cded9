/*
 * Looks up the exact activity that should receive a share intent. findShareTarget queries the
 * package manager with an intent built from an action, a category and a type, and keeps only a
 * match on both package and class. The fixed-package lookup picks one of two hard-coded activity
 * classes and feeds the result to ShareActionProvider.shareTo.
 */
package app.util;

import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import androidx.annotation.NonNull;

import app.appinfo.PfCommons;
import com.torletro.youcammakeup.kernelctrl.ShareActionProvider;
import com.google.common.base.Preconditions;

import java.util.List;

public class ShareIntents {

    public static ActivityInfo findShareTarget(
            @NonNull PackageManager packageManager,
            @NonNull String packageName,
            @NonNull String className,
            String action,
            String category,
            String mimeType) {
        Preconditions.checkNotNull(packageManager, "packageManager can't be null");
        Preconditions.checkNotNull(packageName, "packageName can't be null");

        // A null action leaves the intent without one.
        Intent intent = (action == null) ? new Intent() : new Intent(action);
        intent.addCategory(category);
        if (mimeType != null) {
            intent.setType(mimeType);
        }

        // GET_RESOLVED_FILTER fills ResolveInfo.filter, which the loop needs to confirm the action
        // and category.
        List<ResolveInfo> infos = packageManager.queryIntentActivities(intent, PackageManager.GET_RESOLVED_FILTER);
        for (ResolveInfo info: infos) {
            ActivityInfo activity = info.activityInfo;
            IntentFilter filter = info.filter;
            // The package must match exactly and the class name matches ignoring case; the first
            // match wins, and null means there was none.
            if (filter != null && filter.hasAction(action) && filter.hasCategory(category)
                    && activity.packageName.equals(packageName)
                    && className.equalsIgnoreCase(activity.name)) {
                return activity;
            }
        }
        return null;
    }

    public static ActivityInfo findWeChatTarget(ShareActionProvider provider, boolean toTimeline) {
        // Any failure, including a null provider, becomes a null result.
        try {
            String className = toTimeline ? "com.tencent.mm.ui.tools.ShareToTimeLineUI" : "com.tencent.mm.ui.tools.ShareImgUI";
            PackageManager packageManager = PfCommons.getAppContext().getPackageManager();
            return ShareIntents.findShareTarget(packageManager,
                    "com.tencent.mm", className, Intent.ACTION_SEND, Intent.CATEGORY_DEFAULT, provider.mimeType);
        } catch (Throwable e) {
            return null;
        }
    }

    public static void shareToChat(ShareActionProvider provider, List<Uri> uriToShare) {
        ActivityInfo info = findWeChatTarget(provider, false);
        // info is null when no matching activity is found or the lookup failed.
        provider.shareTo(info, uriToShare);
    }

    public static void shareToTimeline(ShareActionProvider provider, List<Uri> uriToShare) {
        ActivityInfo info = findWeChatTarget(provider, true);
        provider.shareTo(info, uriToShare);
    }
}
