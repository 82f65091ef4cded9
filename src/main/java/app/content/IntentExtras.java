/*
 * Reads an optional string extra from an activity's launch intent or from a bundle, falling back
 * to a caller default when the intent, its extras or the key is missing; the three remaining
 * methods are aliases of these two.
 */
package app.content;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.NonNull;

public class IntentExtras {

    public static String getExtraString(
            @NonNull Activity activity, String extraKey, String defaultValue) {
        final Intent intent = activity.getIntent();
        // A null intent or an intent with no extras both yield the default.
        return intent != null ? getBundleString(intent.getExtras(), extraKey, defaultValue) : defaultValue;
    }

    public static String getBundleString(Bundle bundle, String extraKey, String defaultValue) {
        // Bundle.getString with a default returns it when the key is absent or maps to null.
        return bundle != null ? bundle.getString(extraKey, defaultValue) : defaultValue;
    }

    public static String fromActivity(@NonNull Activity activity, String extraKey, String defaultValue) {
        return getExtraString(activity, extraKey, defaultValue);
    }

    public static String getStringExtra(@NonNull Activity activity, String extraKey, String defaultValue) {
        return getExtraString(activity, extraKey, defaultValue);
    }

    public static String fromBundle(Bundle bundle, String extraKey, String defaultValue) {
        return getBundleString(bundle, extraKey, defaultValue);
    }

}
