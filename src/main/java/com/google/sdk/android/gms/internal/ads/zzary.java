/*
 * Server side of the IInterstitialCallback binder: zzbA unpacks transaction codes 2, 3 and 4 and
 * calls the matching zzarz method, which a subclass supplies.
 */
package com.google.sdk.android.gms.internal.ads;

import android.os.Parcel;
import android.os.RemoteException;

public abstract class zzary extends zzhx implements zzarz {
    public zzary() {
        super("com.google.sdk.android.gms.ads.internal.mediation.client.rtb.IInterstitialCallback");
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
                // Any other code, including 1, returns false with nothing written to reply.
                return false;
        }
        // Reached only when the handler returns normally; an exception thrown by the handler skips
        // this.
        reply.writeNoException();
        return true;
    }
}
