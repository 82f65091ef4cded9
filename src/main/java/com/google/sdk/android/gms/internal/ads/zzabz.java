/*
 * Receiving side of the ad-metadata-changed listener. zzb returns null for a null binder, the
 * local zzaca when the binder's local interface is one, and a zzaby proxy otherwise. zzbA runs zze
 * on code 1 and returns false for other codes.
 */
package com.google.sdk.android.gms.internal.ads;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public abstract class zzabz extends zzhx implements zzaca {
    public zzabz() {
        super("com.google.sdk.android.gms.ads.internal.client.IOnAdMetadataChangedListener");
    }

    public static zzaca zzb(IBinder binder) {
        if (binder == null) {
            return null;
        }
        IInterface localInterface = binder.queryLocalInterface("com.google.sdk.android.gms.ads.internal.client.IOnAdMetadataChangedListener");
        // When the binder lives in this process, the local object is used, so its calls become
        // plain method calls with no parcels.
        return localInterface instanceof zzaca
                ? (zzaca) localInterface
                : new zzaby(binder);
    }

    @Override
    protected final boolean zzbA(int code, Parcel in, Parcel out, int flags) throws RemoteException {
        if (code == 1) {
            zze();
            out.writeNoException();
            return true;
        }
        return false;
    }
}
