// Stand-in for Facebook Audience Network (com.facebook.ads; not served by the registry here). It
// serves no ad: every load reports an error ("no fill"), so the app's own flow goes on.
package com.facebook.ads;

import android.content.Context;

public final class AudienceNetworkAds {
    private static boolean initialized;

    private AudienceNetworkAds() {
    }

    public static void initialize(Context context) {
        initialized = true;
    }

    public static boolean isInitialized(Context context) {
        return initialized;
    }
}
