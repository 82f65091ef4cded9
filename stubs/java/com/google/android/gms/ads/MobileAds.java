// Stand-in for the Mobile Ads SDK (com.google.android.gms.ads; no served version has the classes
// the app calls). It serves no ad: every load reports "no fill", so the app's own flow goes on.
package com.google.android.gms.ads;

import android.content.Context;

public final class MobileAds {
    private static boolean muted;

    private MobileAds() {
    }

    public static void initialize(Context context) {
    }

    public static void setAppMuted(boolean muted) {
        MobileAds.muted = muted;
    }

    public static boolean isAppMuted() {
        return muted;
    }
}
