/*
 * Client-side proxy that sends a status list to a remote InitializationCallback as a transaction
 * with code 1, using transactOneway.
 */
package com.google.sdk.android.gms.internal.ads;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.List;

public final class InitializationCallbackProxy extends BinderProxy implements InitializationCallback {
    InitializationCallbackProxy(IBinder iBinder) {
        super(iBinder, "com.google.sdk.android.gms.ads.internal.initialization.IInitializationCallback");
    }

    @Override
    public final void onStatusesReported(List<AdapterStatus2> list) throws RemoteException {
        Parcel obtainParcel = obtainParcel();
        // writeTypedList writes the count and then each element; a null list is written as a count
        // of -1.
        obtainParcel.writeTypedList(list);
        transactOneway(1, obtainParcel);
    }
}
