package common;

import app.appinfo.PfCommons;

/** Small helpers shared across the app. */
public final class CommonUtils {
    private CommonUtils() {
    }

    public static void runOnUiThread(Runnable runnable) {
        PfCommons.runOnUiThread(runnable);
    }
}
