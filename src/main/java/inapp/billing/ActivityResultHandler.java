package inapp.billing;

import android.content.Intent;

/**
 * Base class for handlers of activity results.
 */
public class ActivityResultHandler {
    /**
     * Handles an activity result.
     *
     * @param requestCode the request code.
     * @param resultCode  the result code.
     * @param data        the intent.
     * @return whether the result was handled; always {@code false} here.
     */
    @Deprecated
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        // Nothing is handled here, and BillingManager does not override this, so it always returns
        // false.
        return false;
    }
}
