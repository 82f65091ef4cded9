/*
 * Disconnects the cache's current client and flushes pending binder commands; it does nothing if
 * no client has been created yet.
 */
package com.google.sdk.android.gms.internal.ads;

import android.os.Binder;

final class DisconnectRunnable implements Runnable {
    final RemoteHttpAssetsCache cache;

    @Override
    public final void run() {
        if (this.cache.client != null) {
            this.cache.client.disconnect();
            Binder.flushPendingCommands();
        }
    }

    DisconnectRunnable(RemoteHttpAssetsCache cache) {
        this.cache = cache;
    }
}
