/*
 * Bridges the binder descriptor callback to a future by completing that future with the descriptor
 * the asset cache service sends back.
 */
package com.google.sdk.android.gms.internal.ads;

import android.os.ParcelFileDescriptor;
import android.os.RemoteException;

final class DescriptorCallbackAdapter extends DescriptorCallback {
    final SettableFuture2 callback;

    DescriptorCallbackAdapter(AssetsFetchFunction function, SettableFuture2 callback) {
        this.callback = callback;
    }

    @Override
    public final void onDescriptorReady(ParcelFileDescriptor descriptor) throws RemoteException {
        this.callback.set(descriptor);
    }
}
