/*
 * Client-side proxy that asks a remote creator for a binder object by sending code 1 over the
 * binder given to the constructor. The wrapper is handed to zzhy.zzf for writing.
 */
package com.google.sdk.android.gms.internal.ads;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.google.sdk.android.gms.dynamic.IObjectWrapper;

public final class zzabm extends zzhw implements IInterface {
    zzabm(IBinder binder) {
        super(binder, "com.google.sdk.android.gms.ads.internal.client.IMobileAdsSettingManagerCreator");
    }

    // The int argument is not sent; a fixed value is written instead.
    public final IBinder zze(IObjectWrapper wrapper, int value) throws RemoteException {
        Parcel data = zza();
        zzhy.zzf(data, wrapper);
        data.writeInt(210890000);
        // The binder must be read from the reply before recycle, since a recycled parcel goes back
        // to the pool and may be reused.
        Parcel reply = zzbi(1, data);
        IBinder binder = reply.readStrongBinder();
        reply.recycle();
        return binder;
    }
}
