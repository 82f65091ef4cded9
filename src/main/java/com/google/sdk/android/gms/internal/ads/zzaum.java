/*
 * Client proxy for the IAdOverlayCreator interface, with a single call.
 */
package com.google.sdk.android.gms.internal.ads;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.google.sdk.android.gms.dynamic.IObjectWrapper;

public final class zzaum extends zzhw implements IInterface {
    zzaum(IBinder binder) {
        super(binder, "com.google.sdk.android.gms.ads.internal.overlay.client.IAdOverlayCreator");
    }

    public final IBinder zze(IObjectWrapper wrapper) throws RemoteException {
        Parcel data = zza();
        zzhy.zzf(data, wrapper);
        // zze sends the wrapper as code 1 and returns the strong binder from the reply. The binder
        // is read before the reply is recycled, because a recycled Parcel must not be read.
        Parcel reply = zzbi(1, data);
        IBinder binder = reply.readStrongBinder();
        reply.recycle();
        return binder;
    }
}
