/*
 * Client-side proxy for the IAdOverlay binder interface. Each zzaul method packs its arguments
 * into a Parcel from zza() and sends it as a numbered transaction through the binder given to the
 * constructor. Calls with no result go through zzbj, while zzg and zzo use zzbi, read the reply
 * and recycle it. Codes and argument order must stay in step with zzauk.zzbA, which decodes them
 * on the receiving side.
 */
package com.google.sdk.android.gms.internal.ads;

import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import com.google.sdk.android.gms.dynamic.IObjectWrapper;

public final class zzauj extends zzhw implements zzaul {
    zzauj(IBinder binder) {
        super(binder, "com.google.sdk.android.gms.ads.internal.overlay.client.IAdOverlay");
    }

    @Override
    public final void zze() throws RemoteException {
        zzbj(10, zza());
    }

    @Override
    public final void zzf() throws RemoteException {
        zzbj(14, zza());
    }

    @Override
    public final boolean zzg() throws RemoteException {
        // zzg is code 11, and the reply carries the boolean that zzauk writes after running its
        // own zzg.
        Parcel reply = zzbi(11, zza());
        boolean result = zzhy.zza(reply);
        reply.recycle();
        return result;
    }

    @Override
    public final void zzh(Bundle bundle) throws RemoteException {
        Parcel data = zza();
        zzhy.zzd(data, bundle);
        zzbj(1, data);
    }

    @Override
    public final void zzi() throws RemoteException {
        zzbj(2, zza());
    }

    @Override
    public final void zzj() throws RemoteException {
        zzbj(3, zza());
    }

    @Override
    public final void zzk() throws RemoteException {
        zzbj(4, zza());
    }

    @Override
    public final void zzl() throws RemoteException {
        zzbj(5, zza());
    }

    @Override
    public final void zzm(int first, int second, Intent intent) throws RemoteException {
        // The two ints are written before the Intent, and zzauk reads them in that same order, so
        // reordering these writes would swap the arguments at the receiver.
        Parcel data = zza();
        data.writeInt(first);
        data.writeInt(second);
        zzhy.zzd(data, intent);
        zzbj(12, data);
    }

    @Override
    public final void zzn(IObjectWrapper wrapper) throws RemoteException {
        Parcel data = zza();
        zzhy.zzf(data, wrapper);
        zzbj(13, data);
    }

    @Override
    public final void zzo(Bundle bundle) throws RemoteException {
        Parcel data = zza();
        zzhy.zzd(data, bundle);
        Parcel reply = zzbi(6, data);
        // A nonzero marker means the other side wrote the bundle back, and its contents are then
        // read into the caller's own bundle, so this call returns data through its argument.
        if (reply.readInt() != 0) {
            bundle.readFromParcel(reply);
        }
        reply.recycle();
    }

    @Override
    public final void zzp() throws RemoteException {
        zzbj(7, zza());
    }

    @Override
    public final void zzq() throws RemoteException {
        zzbj(8, zza());
    }

    @Override
    public final void zzs() throws RemoteException {
        zzbj(9, zza());
    }
}
