package app.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

/**
 * The version check of the app's update flow: whether the server has reported a newer version of
 * the app than the one installed (the "latest version" the app keeps from its settings response),
 * and the store page that updates it. The user is asked once, on home, by UpgradePromotion.
 */
public final class InAppUpdateChecker {

    private InAppUpdateChecker() {
    }

    /**
     * Called as each screen comes to the front. It asks nothing: home's UpgradePromotion prompts
     * for a newer version (after its promote check, as its launch counts allow, with
     * PlayUpdateHelper's flow), and a second prompt here gave one update two, the first on the
     * splash, which closes at once.
     */
    public static void onResume(Activity activity) {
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
