package debug;

import android.widget.Toast;

import app.appinfo.PfCommons;
import app.cpu.DebugFlags;
import com.pf.common.utility.Log;

/**
 * Short developer messages (ad callbacks, server errors): always logged, and shown as a toast only
 * while the debug flags are on, so users never see them.
 */
public final class DebugToast {
    private static final String TAG = "DebugToast";

    /** Background colour of the debug toasts; 0 keeps the platform's. */
    private static int backgroundColor;

    private DebugToast() {
    }

    public static void setBackgroundColor(int color) {
        backgroundColor = color;
    }

    public static void show(String message) {
        Log.debug(TAG, message);
        if (!DebugFlags.isEnabled()) {
            return;
        }
        PfCommons.runOnUiThread(() -> {
            Toast toast = Toast.makeText(PfCommons.getAppContext(), message, Toast.LENGTH_SHORT);
            if (backgroundColor != 0 && toast.getView() != null) {
                toast.getView().setBackgroundColor(backgroundColor);
            }
            toast.show();
        });
    }
}
