/*
 * Receiving side of the mute-reason interface. zzb resolves a binder to the local zzabt or to a
 * zzabr proxy, and returns null for a null binder. zzbA maps code 1 to zze and code 2 to zzf,
 * writing each string after the no-exception marker.
 */
package com.google.sdk.android.gms.internal.ads;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public abstract class zzabs extends zzhx implements zzabt {
    public zzabs() {
        super("com.google.sdk.android.gms.ads.internal.client.IMuteThisAdReason");
    }

    public static zzabt zzb(IBinder binder) {
        if (binder == null) {
            return null;
        }
        IInterface localInterface = binder.queryLocalInterface("com.google.sdk.android.gms.ads.internal.client.IMuteThisAdReason");
        return localInterface instanceof zzabt
                ? (zzabt) localInterface
                : new zzabr(binder);
    }

    @Override
    protected final boolean zzbA(int code, Parcel in, Parcel out, int flags) throws RemoteException {
        // The codes must match zzabr, with 1 for zze and 2 for zzf; swapping them on one side
        // would return the wrong string.
        switch (code) {
            case 1:
                String description = zze();
                out.writeNoException();
                out.writeString(description);
                return true;
            case 2:
                String value = zzf();
                out.writeNoException();
                out.writeString(value);
                return true;
            // Any other code returns false.
            default:
                return false;
        }
    }
}
