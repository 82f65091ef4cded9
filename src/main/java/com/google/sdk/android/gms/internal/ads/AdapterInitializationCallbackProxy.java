/*
 * Client-side binder proxy that turns adapter initialization reports into transactions on a remote
 * object, sent with transactOneway so the caller does not wait on the receiver.
 */
package com.google.sdk.android.gms.internal.ads;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

public final class AdapterInitializationCallbackProxy extends BinderProxy implements AdapterInitializationCallback {
    AdapterInitializationCallbackProxy(IBinder iBinder) {
        super(iBinder, "com.google.sdk.android.gms.ads.internal.initialization.IAdapterInitializationCallback");
    }

    @Override
    public final void onAdapterInitialized() throws RemoteException {
        // Code 2 carries no payload; the stub maps code 2 to onAdapterInitialized.
        transactOneway(2, obtainParcel());
    }

    @Override
    public final void onAdapterError(String str) throws RemoteException {
        Parcel obtainParcel = obtainParcel();
        obtainParcel.writeString(str);
        // Code 3 carries the message string, which the stub reads back with readString.
        transactOneway(3, obtainParcel);
    }
}
