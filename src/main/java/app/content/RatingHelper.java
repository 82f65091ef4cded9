package app.content;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pf.common.android.PackageUtils;
import com.pf.common.utility.Log;

/**
 * Opens an app's page in the store: this app's (to rate or update it), or another app's with the
 * install referrer of a cross promotion.
 */
public final class RatingHelper {
    private static final String TAG = "RatingHelper";

    private RatingHelper() {
    }

    /**
     * This app's store page; false if no store app or browser could open it.
     */
    public static boolean openStorePage(@NonNull Context context) {
        final String packageName = context.getPackageName();
        for (String base : new String[]{"market://details?id=", "https://play.google.com/store/apps/details?id="}) {
            try {
                context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(base + packageName))
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                return true;
            } catch (ActivityNotFoundException e) {
                Log.warn(TAG, "no activity for " + base);
            }
        }
        return false;
    }

    /**
     * packageName's store page with source and medium as its install referrer.
     */
    public static boolean openStorePage(@NonNull Activity activity, @NonNull String packageName, @Nullable String source, @Nullable String medium) {
        return PackageUtils.openStorePage(activity, packageName, source, medium);
    }
}
