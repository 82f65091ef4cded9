package app.browser;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.browser.customtabs.CustomTabsCallback;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;


/** Custom tab (Chrome tab) helpers shared by the app's and the community's tab callbacks. */
public final class CustomTabHelper {
    private CustomTabHelper() {
    }

    /**
     * A tab session's callback: navigation events go to handleNavigationEvent; a callback with a
     * tab open registers itself as active, and active callbacks hear when the tab service is lost.
     */
    public abstract static class BrowserCallbackBase extends CustomTabsCallback {
        private static final Set<BrowserCallbackBase> ACTIVE = new CopyOnWriteArraySet<>();

        public static void addActive(@NonNull BrowserCallbackBase callback) {
            ACTIVE.add(callback);
        }

        public static void removeActive(@NonNull BrowserCallbackBase callback) {
            ACTIVE.remove(callback);
        }

        /** The tab service went away: every active callback hears it. */
        public static void notifyServiceDisconnected() {
            for (BrowserCallbackBase callback : ACTIVE) {
                callback.onServiceDisconnected();
            }
        }

        @Override
        public void onNavigationEvent(int navigationEvent, @Nullable Bundle extras) {
            handleNavigationEvent(navigationEvent, extras);
        }

        public void handleNavigationEvent(int eventId, @Nullable Bundle bundle) {
        }

        public void onServiceDisconnected() {
            onServiceLost();
        }

        public void onServiceLost() {
        }
    }
}
