/*
 * Client proxy for IUpdateUrlsCallback that parcels each call and sends it through zzbj without
 * reading a reply.
 */
package com.google.sdk.android.gms.internal.ads;

import android.net.Uri;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.List;

public final class zzauw extends zzhw implements zzauy {
    zzauw(IBinder binder) {
        super(binder, "com.google.sdk.android.gms.ads.internal.query.IUpdateUrlsCallback");
    }

    @Override
    public final void zze(List<Uri> list) throws RemoteException {
        Parcel data = zza();
        // Code 1 carries the Uri list as a typed list, which zzaux rebuilds with
        // createTypedArrayList.
        data.writeTypedList(list);
        zzbj(1, data);
    }

    @Override
    public final void zzf(String value) throws RemoteException {
        Parcel data = zza();
        // Code 2 carries a single string.
        data.writeString(value);
        zzbj(2, data);
    }
}
