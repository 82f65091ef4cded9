/*
 * Connection callbacks for the asset cache client: when the client connects they complete the
 * pending future with the service, and when the connection is suspended they fail that future.
 */
package com.google.sdk.android.gms.internal.ads;

import android.os.Bundle;
import android.os.DeadObjectException;

import com.google.sdk.android.gms.common.internal.BaseGmsClient;

final class CacheConnectionCallbacks implements BaseGmsClient.BaseConnectionCallbacks {
    final RemoteHttpAssetsCache cache;
    final SettableFuture2 result;

    @Override
    public final void onConnected(Bundle bundle) {
        try {
            // getService can throw DeadObjectException if the remote process has died; the future
            // then fails with that exception.
            this.result.set(this.cache.client.getService());
        } catch (DeadObjectException e) {
            this.result.setException(e);
        }
    }

    @Override
    public final void onConnectionSuspended(int i) {
        SettableFuture2 settableFuture2 = this.result;
        // Capacity 34 fits the 23-character prefix plus up to 11 characters of an int, as in
        // -2147483648.
        StringBuilder stringBuilder = new StringBuilder(34);
        stringBuilder.append("onConnectionSuspended: ");
        stringBuilder.append(i);
        settableFuture2.setException(new RuntimeException(stringBuilder.toString()));
    }

    CacheConnectionCallbacks(RemoteHttpAssetsCache cache, SettableFuture2 result) {
        this.cache = cache;
        this.result = result;
    }
}
