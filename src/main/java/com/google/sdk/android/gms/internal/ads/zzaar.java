/*
 * Client-side call that asks a remote IAdLoaderBuilderCreator, through transaction 1, for a new
 * builder and returns that builder's binder.
 */
package com.google.sdk.android.gms.internal.ads;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.google.sdk.android.gms.dynamic.IObjectWrapper;

public final class zzaar extends zzhw implements IInterface {
    zzaar(IBinder iBinder) {
        super(iBinder, "com.google.sdk.android.gms.ads.internal.client.IAdLoaderBuilderCreator");
    }

    // Remote call returning the binder of a newly created ad loader builder.
    public final IBinder zze(IObjectWrapper iObjectWrapper, String str, zzaqb initializationListener, int i) throws RemoteException {
        Parcel data = zza();
        zzhy.zzf(data, iObjectWrapper);
        data.writeString(str);
        zzhy.zzf(data, initializationListener);
        data.writeInt(210890000);
        Parcel reply = zzbi(1, data);
        IBinder readStrongBinder = reply.readStrongBinder();
        // The reply is recycled only after the binder has been read from it, because reading from
        // a recycled parcel is invalid.
        reply.recycle();
        return readStrongBinder;
    }
}
