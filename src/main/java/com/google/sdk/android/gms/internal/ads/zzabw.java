/*
 * Receiving side of the ad-inspector-closed listener. On code 1, zzbA rebuilds a zzym through
 * zzhy.zzc with zzym.CREATOR and passes it to the subclass's zze; other codes return false.
 */
package com.google.sdk.android.gms.internal.ads;

import android.os.Parcel;
import android.os.RemoteException;

public abstract class zzabw extends zzhx implements zzabx {
    public zzabw() {
        super("com.google.sdk.android.gms.ads.internal.client.IOnAdInspectorClosedListener");
    }

    @Override
    protected final boolean zzbA(int code, Parcel in, Parcel out, int flags) throws RemoteException {
        if (code == 1) {
            zze(zzhy.zzc(in, zzym.CREATOR));
            out.writeNoException();
            return true;
        }
        return false;
    }
}
