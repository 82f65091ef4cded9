// Stand-in for the Facebook SDK (facebook-core/-login/-share): sign-in is a plain stand-in here. Nobody is
// signed in to Facebook, Graph requests answer with an error, and sharing is not available.
package com.facebook;

import android.content.Context;

import java.util.concurrent.Executor;

public final class FacebookSdk {
    public interface InitializeCallback {
        void onInitialized();
    }

    private static Executor executor;

    public static void sdkInitialize(Context context, InitializeCallback callback) {
        if (callback != null) {
            callback.onInitialized();
        }
    }

    private static boolean debugEnabled;

    public static void setIsDebugEnabled(boolean enabled) {
        debugEnabled = enabled;
    }

    public static void setExecutor(Executor e) {
        executor = e;
    }

    static Executor getExecutor() {
        return executor;
    }
}
