/*
 * Client proxy for the paid-event listener: zze hands its zzyz value to zzhy.zzd for writing and
 * sends code 1, which zzacc reads back with zzyz.CREATOR.
 */
package com.google.sdk.android.gms.internal.ads;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

public final class zzacb extends zzhw implements zzacd {
    zzacb(IBinder binder) {
        super(binder, "com.google.sdk.android.gms.ads.internal.client.IOnPaidEventListener");
    }

    @Override
    public final void zze(zzyz value) throws RemoteException {
        Parcel data = zza();
        zzhy.zzd(data, value);
        zzbj(1, data);
    }
}
