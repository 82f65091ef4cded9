/*
 * Client proxy for the ad-metadata-changed listener: zze sends code 1, with no arguments of its
 * own, over the wrapped binder.
 */
package com.google.sdk.android.gms.internal.ads;

import android.os.IBinder;
import android.os.RemoteException;

public final class zzaby extends zzhw implements zzaca {
    zzaby(IBinder binder) {
        super(binder, "com.google.sdk.android.gms.ads.internal.client.IOnAdMetadataChangedListener");
    }

    @Override
    public final void zze() throws RemoteException {
        zzbj(1, zza());
    }
}
