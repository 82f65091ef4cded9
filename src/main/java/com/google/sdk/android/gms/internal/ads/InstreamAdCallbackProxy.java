/*
 * Proxy that reports in-stream ad load results to a remote InstreamAdCallback, sending each one
 * with transactOneway.
 */
package com.google.sdk.android.gms.internal.ads;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

public final class InstreamAdCallbackProxy extends BinderProxy implements InstreamAdCallback {
    InstreamAdCallbackProxy(IBinder iBinder) {
        super(iBinder, "com.google.sdk.android.gms.ads.internal.instream.client.IInstreamAdCallback");
    }

    @Override
    public final void onAdLoaded() throws RemoteException {
        // Code 1 carries no payload.
        transactOneway(1, obtainParcel());
    }

    @Override
    public final void onAdError(int i) throws RemoteException {
        Parcel obtainParcel = obtainParcel();
        // Code 2 carries the error code as a single int, which the stub reads back.
        obtainParcel.writeInt(i);
        transactOneway(2, obtainParcel);
    }
}
