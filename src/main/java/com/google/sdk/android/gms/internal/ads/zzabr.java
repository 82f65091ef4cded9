/*
 * Client proxy for a remote mute reason: zze sends code 1 and zzf sends code 2. Each reads one
 * string from the reply and recycles the reply before returning.
 */
package com.google.sdk.android.gms.internal.ads;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

public final class zzabr extends zzhw implements zzabt {
    zzabr(IBinder binder) {
        super(binder, "com.google.sdk.android.gms.ads.internal.client.IMuteThisAdReason");
    }

    @Override
    public final String zze() throws RemoteException {
        // readString copies the value out before recycle, so the returned string stays valid.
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
}
