/*
 * Server side of IRewardedCallback, using the same code-to-method mapping as zzary: 2 goes to zze,
 * 3 to zzf with a string, and 4 to zzg with a zzym.
 */
package com.google.sdk.android.gms.internal.ads;

import android.os.Parcel;
import android.os.RemoteException;

public abstract class zzase extends zzhx implements zzasf {
    public zzase() {
        super("com.google.sdk.android.gms.ads.internal.mediation.client.rtb.IRewardedCallback");
    }

    @Override
    protected final boolean zzbA(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        switch (code) {
            case 2:
                zze();
                break;
            case 3:
                zzf(data.readString());
                break;
            case 4:
                zzg(zzhy.zzc(data, zzym.CREATOR));
                break;
            default:
                // Unrecognized codes return false and leave reply empty.
                return false;
        }
        reply.writeNoException();
        return true;
    }
}
