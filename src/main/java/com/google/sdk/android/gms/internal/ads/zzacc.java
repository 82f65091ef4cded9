/*
 * Receiving side of the paid-event listener. zzb resolves a binder to the local zzacd or to a
 * zzacb proxy, or to null for a null binder. On code 1, zzbA rebuilds the zzyz through zzhy.zzc
 * and passes it to zze; any other code returns false.
 */
package com.google.sdk.android.gms.internal.ads;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public abstract class zzacc extends zzhx implements zzacd {
    public zzacc() {
        super("com.google.sdk.android.gms.ads.internal.client.IOnPaidEventListener");
    }

    public static zzacd zzb(IBinder binder) {
        if (binder == null) {
            return null;
        }
        IInterface localInterface = binder.queryLocalInterface("com.google.sdk.android.gms.ads.internal.client.IOnPaidEventListener");
        return localInterface instanceof zzacd
                ? (zzacd) localInterface
                : new zzacb(binder);
    }

    @Override
    protected final boolean zzbA(int code, Parcel in, Parcel out, int flags) throws RemoteException {
        if (code == 1) {
            zze(zzhy.zzc(in, zzyz.CREATOR));
            out.writeNoException();
            return true;
        }
        return false;
    }
}
