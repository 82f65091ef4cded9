/*
 * Checks whether an incoming Intent carries something this flow can act on: either a download
 * category id extra or a data URI whose string ActionUrlHelper accepts as a YMK prefix.
 * isValidIntent logs the reason under the caller's tag and returns false at the first check that
 * fails.
 */
package app.editflow;

import android.content.Intent;
import android.net.Uri;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.ActionUrlHelper;

import com.pf.common.utility.Log;

public class IntentHelper {

    public static boolean hasActionUrl(Intent intent) {
        Uri data = intent.getData();
        return data != null && ActionUrlHelper.isYmkPrefix(data.toString());
    }

    public static boolean isValidIntent(Intent intent, String tag) {
        if (intent == null) {
            Log.debug(tag, "[onNewIntent] intent is null or intent extras is null, not valid");
            return false;
        }

        if (intent.getExtras() == null && (intent.getData() == null)) {
            Log.debug(tag, "[onNewIntent] intent is null or intent extras is null, not valid");
            return false;
        }

        if (!intent.hasExtra("KEY_EXTRA_DOWNLOAD_CATEGORY_ID") && !hasActionUrl(intent)) {
            Log.debug(tag, "[onNewIntent] intent didn't contain CategoryID");
            return false;
        }
        return true;
    }

}
