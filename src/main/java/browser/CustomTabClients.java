/*
 * Binds once to the default browser's custom tab service and shares the resulting client through
 * one stored future. connect() hands back the pending or connected future, and starts a new bind
 * only when there is none or the last one failed. On disconnect the stored future is cleared,
 * failed, and the open tab callbacks are notified.
 */
package browser;

import android.content.ComponentName;
import android.content.Context;

import androidx.annotation.NonNull;
import androidx.browser.customtabs.CustomTabsClient;
import androidx.browser.customtabs.CustomTabsServiceConnection;

import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.SettableFuture;

import app.appinfo.PfCommons;
import app.browser.CustomTabHelper;

/**
 * Connects to the device's custom tab service (the default browser's). The connection is kept;
 * when it drops, the open tab callbacks are told and the next connect() binds again.
 */
public final class CustomTabClients {
    /**
     * Shared state, read and replaced only under the class lock; null before the first connect and
     * after a disconnect.
     */
    private static SettableFuture<CustomTabsClient> connection;

    private CustomTabClients() {
    }

    /** The connected client; fails when no browser offers custom tabs or the bind is refused. */
    public static synchronized ListenableFuture<CustomTabsClient> connect() {
        // A pending or succeeded future is reused; only a future that is done and failed triggers
        // a fresh bind.
        if (connection != null && (!connection.isDone() || !isFailed(connection))) {
            return connection;
        }
        final SettableFuture<CustomTabsClient> future = SettableFuture.create();
        // Stored before binding, so a failure set later (no package, refused bind) is seen by the
        // next connect() and retried.
        connection = future;
        Context context = PfCommons.getAppContext();
        String packageName = CustomTabsClient.getPackageName(context, null);
        if (packageName == null) {
            future.setException(new IllegalStateException("no custom tab service"));
            return future;
        }
        boolean bound = CustomTabsClient.bindCustomTabsService(context, packageName, new CustomTabsServiceConnection() {
            @Override
            public void onCustomTabsServiceConnected(@NonNull ComponentName name, @NonNull CustomTabsClient client) {
                // Warming up the browser before handing out the client speeds up the first tab
                // launch.
                client.warmup(0L);
                future.set(client);
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                synchronized (CustomTabClients.class) {
                    // The identity check keeps a late disconnect of an old binding from clearing a
                    // newer connection.
                    if (connection == future) connection = null;
                }
                // After a successful set, this has no effect on the future, because a settable
                // future completes only once; later connect() calls still bind anew, since the
                // field is now null.
                future.setException(new IllegalStateException("custom tab service disconnected"));
                CustomTabHelper.BrowserCallbackBase.notifyServiceDisconnected();
            }
        });
        if (!bound) {
            future.setException(new IllegalStateException("can't bind custom tab service " + packageName));
        }
        return future;
    }

    /**
     * Called only on done futures, so get() returns at once; any thrown exception, including
     * cancellation, counts as failed.
     */
    private static boolean isFailed(ListenableFuture<?> future) {
        try {
            future.get();
            return false;
        } catch (Exception e) {
            return true;
        }
    }
}
