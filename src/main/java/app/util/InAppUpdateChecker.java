package app.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;

import com.torletro.youcammakeup.kernelctrl.preference.QuickLaunchPreferenceHelper;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.R;

/**
 * Offers the store page when the server has reported a newer version of the app than the one
 * installed (the "latest version" the app keeps from its settings response). It asks once per
 * run of the app, on the first screen that comes to the front.
 */
public final class InAppUpdateChecker {

    private static boolean asked;

    private InAppUpdateChecker() {
    }

    public static void onResume(Activity activity) {
        if (asked || activity.isFinishing()) {
            return;
        }
        String latest = QuickLaunchPreferenceHelper.getLatestVersion();
        String installed;
        try {
            installed = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return;
        }
        if (!isNewer(latest, installed)) {
            return;
        }
        asked = true;
        new AlertDialog.Builder(activity)
                .setMessage(R.string.update_required_prompt)
                .setPositiveButton(R.string.dialog_update_btn, (dialog, which) -> openStore(activity))
                .setNegativeButton(R.string.dialog_Later, null)
                .show();
    }

    /** Whether version a ("1.2.3") is later than b; a missing or unreadable a is not. */
    static boolean isNewer(String a, String b) {
        if (TextUtils.isEmpty(a) || TextUtils.isEmpty(b)) {
            return false;
        }
        String[] pa = a.split("\\.");
        String[] pb = b.split("\\.");
        for (int i = 0; i < Math.max(pa.length, pb.length); i++) {
            int x = i < pa.length ? number(pa[i]) : 0;
            int y = i < pb.length ? number(pb[i]) : 0;
            if (x != y) {
                return x > y;
            }
        }
        return false;
    }

    private static int number(String part) {
        String digits = part.replaceAll("\\D.*$", "");
        return digits.isEmpty() ? 0 : Integer.parseInt(digits);
    }

    static void openStore(Activity activity) {
        String pkg = activity.getPackageName();
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + pkg)));
        } catch (ActivityNotFoundException e) {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + pkg)));
        }
    }
}
