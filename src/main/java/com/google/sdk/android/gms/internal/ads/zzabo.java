/*
 * Receiving side of the mute listener: subclasses supply zze, and zzbA runs it when code 1
 * arrives. zzb turns a binder into a zzabp, using the local object when queryLocalInterface
 * returns one and a zzabn proxy otherwise.
 */
package com.google.sdk.android.gms.internal.ads;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public abstract class zzabo extends zzhx implements zzabp {
    public zzabo() {
        super("com.google.sdk.android.gms.ads.internal.client.IMuteThisAdListener");
    }

    public static zzabp zzb(IBinder binder) {
        // A null binder maps to null rather than to a proxy, so callers must check the result.
        if (binder == null) {
            return null;
        }
        IInterface localInterface = binder.queryLocalInterface("com.google.sdk.android.gms.ads.internal.client.IMuteThisAdListener");
        return localInterface instanceof zzabp
                ? (zzabp) localInterface
                : new zzabn(binder);
    }

    @Override
    protected final boolean zzbA(int code, Parcel in, Parcel out, int flags) throws RemoteException {
        // Only code 1 exists; any other code returns false with no reply written.
        if (code == 1) {
            zze();
            out.writeNoException();
            return true;
        }
        return false;
    }
}
