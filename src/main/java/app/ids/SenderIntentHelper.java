/*
 * Reads the Intent stored under the "SENDER_INTENT" extra of an activity's launch intent. It tells
 * whether that extra exists and whether it came from a given package, and it builds an intent that
 * starts the sender's component again in a new task.
 */
package app.ids;

import android.app.Activity;
import android.content.Intent;

import checks.Preconditions2;

public final class SenderIntentHelper {
    public static boolean isSentFrom(final Activity activity, final String senderPackageName) {
        Intent senderIntent = (Intent) activity.getIntent().getParcelableExtra("SENDER_INTENT");
        return senderIntent != null && senderPackageName.equals(Preconditions2.checkNotNull(senderIntent.getComponent()).getPackageName());
    }

    public static Intent createReturnIntent(final Activity activity) {
        Intent senderIntent = (Intent)activity.getIntent().getParcelableExtra("SENDER_INTENT");
        Intent result = new Intent();
        result.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Assumes the extra is present; the component is null-checked once and then reused for the
        // class name.
        result.setClassName(Preconditions2.checkNotNull(senderIntent.getComponent()).getPackageName(), senderIntent.getComponent().getClassName());
        return result;
    }

    public static boolean hasSenderIntent(final Activity activity) {
        return activity.getIntent().getParcelableExtra("SENDER_INTENT") != null;
    }
}
