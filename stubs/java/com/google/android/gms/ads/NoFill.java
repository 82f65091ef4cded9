// Stand-in for the Mobile Ads SDK (com.google.android.gms.ads; no served version has the classes
// the app calls). It serves no ad: every load reports "no fill", so the app's own flow goes on.
package com.google.android.gms.ads;

import android.os.Handler;
import android.os.Looper;

/** Reports the failed load on the main thread, as the SDK does. */
public final class NoFill {
    private NoFill() {
    }

    public static void report(Runnable report) {
        new Handler(Looper.getMainLooper()).post(report);
    }

    public static LoadAdError error() {
        return LoadAdError.noFill();
    }
}
