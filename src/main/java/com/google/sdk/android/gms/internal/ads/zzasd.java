/*
 * Sending side of IRewardedCallback: each method packs its argument into a parcel from zza() and
 * passes it to zzbj under the code that zzase expects.
 */
package com.google.sdk.android.gms.internal.ads;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

public final class zzasd extends zzhw implements zzasf {
    zzasd(IBinder binder) {
        super(binder, "com.google.sdk.android.gms.ads.internal.mediation.client.rtb.IRewardedCallback");
    }

    @Override
    public final void zzf(String s) throws RemoteException {
        // The argument is sent as the error message.
        Parcel data = zza();
        data.writeString(s);
        // Code 3 pairs with case 3 in zzase, which reads back exactly one string.
        zzbj(3, data);
    }

    @Override
    public final void zze() throws RemoteException {
        // No payload is added, and zzase maps code 2 to zze.
        zzbj(2, zza());
    }

    @Override
    public final void zzg(zzym adError) throws RemoteException {
        Parcel data = zza();
        zzhy.zzd(data, adError);
        zzbj(4, data);
    }
}
