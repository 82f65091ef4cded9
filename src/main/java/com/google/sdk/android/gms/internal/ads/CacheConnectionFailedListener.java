/*
 * Fails the pending service future when the connection attempt fails, so a caller blocked on it is
 * released with an error.
 */
package com.google.sdk.android.gms.internal.ads;

import com.google.sdk.android.gms.common.ConnectionResult;
import com.google.sdk.android.gms.common.internal.BaseGmsClient;

final class CacheConnectionFailedListener implements BaseGmsClient.BaseOnConnectionFailedListener {
    final SettableFuture2 result;

    @Override
    public final void onConnectionFailed(ConnectionResult connectionResult) {
        // The ConnectionResult is not used; only a fixed message reaches the future.
        this.result.setException(new RuntimeException("Connection failed."));
    }

    CacheConnectionFailedListener(RemoteHttpAssetsCache cache, SettableFuture2 result) {
        this.result = result;
    }
}
