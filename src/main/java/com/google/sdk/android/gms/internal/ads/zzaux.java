/*
 * Receiving side of IUpdateUrlsCallback. zzb wraps a binder as a zzauy, either the local object or
 * a zzauw proxy. zzbA decodes the two codes that zzauw sends into zze and zzf on the abstract
 * implementation.
 */
package com.google.sdk.android.gms.internal.ads;

import android.net.Uri;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public abstract class zzaux extends zzhx implements zzauy {
    public static zzauy zzb(IBinder binder) {
        // A null binder gives null rather than a proxy.
        if (binder == null) {
            return null;
        }
        IInterface localInterface = binder.queryLocalInterface("com.google.sdk.android.gms.ads.internal.query.IUpdateUrlsCallback");
        if (localInterface instanceof zzauy) {
            return (zzauy) localInterface;
        }
        return new zzauw(binder);
    }

    public zzaux() {
        super("com.google.sdk.android.gms.ads.internal.query.IUpdateUrlsCallback");
    }

    @Override
    protected final boolean zzbA(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        // Code 1 rebuilds the Uri list and code 2 reads one string. Any other code returns false
        // before writeNoException, leaving the reply untouched.
        if (code == 1) {
            zze(data.createTypedArrayList(Uri.CREATOR));
        } else if (code != 2) {
            return false;
        } else {
            zzf(data.readString());
        }
        reply.writeNoException();
        return true;
    }
}
