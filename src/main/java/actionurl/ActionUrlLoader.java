package actionurl;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import androidx.annotation.Nullable;

/**
 * The action URL (deep link) a screen was opened with: the intent's data, or its "ActionUrl"
 * extra. Screens that show first (the opening tutorial) read it once in onCreate with
 * {@link #load()} and open it instead of their default next screen when they close.
 */
public final class ActionUrlLoader {

    public static final String EXTRA_ACTION_URL = "ActionUrl";

    private final Activity activity;
    @Nullable private String actionUrl;

    public ActionUrlLoader(Activity activity) {
        this.activity = activity;
    }

    public void load() {
        final Intent intent = activity.getIntent();
        if (intent == null) {
            actionUrl = null;
            return;
        }
        final String extra = intent.getStringExtra(EXTRA_ACTION_URL);
        final Uri data = intent.getData();
        actionUrl = extra != null ? extra : (data != null ? data.toString() : null);
    }

    @Nullable
    public String getActionUrl() {
        return actionUrl;
    }
}
