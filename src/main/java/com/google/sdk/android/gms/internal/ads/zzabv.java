/*
 * Client proxy for the ad-inspector-closed listener: zze hands its zzym argument, which may be
 * null, to zzhy.zzd for writing and sends code 1, matching what zzabw reads.
 */
package com.google.sdk.android.gms.internal.ads;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

public final class zzabv extends zzhw implements zzabx {
    zzabv(IBinder binder) {
        super(binder, "com.google.sdk.android.gms.ads.internal.client.IOnAdInspectorClosedListener");
    }

    @Override
    public final void zze(zzym value) throws RemoteException {
        Parcel data = zza();
        zzhy.zzd(data, value);
        zzbj(1, data);
    }
}
