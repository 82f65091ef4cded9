/*
 * Server side of the INativeCallback binder: zzbA decodes codes 1 to 3 into calls on the zzasc
 * methods that subclasses implement.
 */
package com.google.sdk.android.gms.internal.ads;

import android.os.Parcel;
import android.os.RemoteException;

public abstract class zzasb extends zzhx implements zzasc {
    public zzasb() {
        super("com.google.sdk.android.gms.ads.internal.mediation.client.rtb.INativeCallback");
    }

    @Override
    protected final boolean zzbA(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        switch (code) {
            case 1:
                // zzaqp.zzb converts the received binder into the zzaqq that zze takes.
                zze(zzaqp.zzb(data.readStrongBinder()));
                break;
            case 2:
                zzf(data.readString());
                break;
            case 3:
                zzg(zzhy.zzc(data, zzym.CREATOR));
                break;
            default:
                // Codes outside 1 to 3 return false without touching reply.
                return false;
        }
        reply.writeNoException();
        return true;
    }
}
