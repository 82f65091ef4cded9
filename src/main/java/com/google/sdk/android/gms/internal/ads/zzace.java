/*
 * Client proxy for a remote response-info object. zze, zzf and zzg send codes 1, 2 and 3 with no
 * arguments, and read a string, a string and a typed list of zzzb from the reply.
 */
package com.google.sdk.android.gms.internal.ads;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.ArrayList;
import java.util.List;

public final class zzace extends zzhw implements zzacg {
    zzace(IBinder binder) {
        super(binder, "com.google.sdk.android.gms.ads.internal.client.IResponseInfo");
    }

    @Override
    public final String zze() throws RemoteException {
        Parcel reply = zzbi(1, zza());
        String result = reply.readString();
        reply.recycle();
        return result;
    }

    @Override
    public final String zzf() throws RemoteException {
        Parcel reply = zzbi(2, zza());
        String result = reply.readString();
        reply.recycle();
        return result;
    }

    @Override
    public final List<zzzb> zzg() throws RemoteException {
        Parcel reply = zzbi(3, zza());
        // createTypedArrayList builds each element with zzzb.CREATOR and must run before recycle.
        // It returns null when the sender wrote a null list.
        ArrayList list = reply.createTypedArrayList(zzzb.CREATOR);
        reply.recycle();
        return list;
    }
}
