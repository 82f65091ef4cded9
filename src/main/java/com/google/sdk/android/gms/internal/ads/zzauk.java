/*
 * Receiving side of the IAdOverlay interface. An abstract subclass implements the fourteen zzaul
 * methods, and zzbA maps each incoming transaction code to one of them. zzG turns a raw binder
 * into a zzaul: it returns the local object when one is registered in this process and otherwise
 * wraps the binder in the zzauj proxy.
 */
package com.google.sdk.android.gms.internal.ads;

import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.google.sdk.android.gms.dynamic.IObjectWrapper;

public abstract class zzauk extends zzhx implements zzaul {
    public static zzaul zzG(IBinder binder) {
        // A null binder yields null rather than a proxy.
        if (binder == null) {
            return null;
        }
        // queryLocalInterface finds an object only when the binder belongs to this process under
        // this descriptor, and calls on that object then skip parceling entirely.
        IInterface localInterface = binder.queryLocalInterface("com.google.sdk.android.gms.ads.internal.overlay.client.IAdOverlay");
        if (localInterface instanceof zzaul) {
            return (zzaul) localInterface;
        }
        return new zzauj(binder);
    }

    public zzauk() {
        super("com.google.sdk.android.gms.ads.internal.overlay.client.IAdOverlay");
    }

    @Override
    protected final boolean zzbA(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        // Each handled code calls its method, writes the no-exception marker and returns true. Any
        // code outside 1 to 14 returns false without writing to the reply.
        switch (code) {
            case 1:
                zzh(zzhy.zzc(data, Bundle.CREATOR));
                reply.writeNoException();
                return true;
            case 2:
                zzi();
                reply.writeNoException();
                return true;
            case 3:
                zzj();
                reply.writeNoException();
                return true;
            case 4:
                zzk();
                reply.writeNoException();
                return true;
            case 5:
                zzl();
                reply.writeNoException();
                return true;
            case 6:
                // Code 6 is in-out: zzo may change the bundle, which is then written back into the
                // reply, where zzauj.zzo reads it into the caller's bundle.
                Bundle bundle = zzhy.zzc(data, Bundle.CREATOR);
                zzo(bundle);
                reply.writeNoException();
                zzhy.zze(reply, bundle);
                return true;
            case 7:
                zzp();
                reply.writeNoException();
                return true;
            case 8:
                zzq();
                reply.writeNoException();
                return true;
            case 9:
                zzs();
                reply.writeNoException();
                return true;
            case 10:
                zze();
                reply.writeNoException();
                return true;
            case 11:
                boolean result = zzg();
                reply.writeNoException();
                // zzauj.zzg reads this boolean from the reply.
                zzhy.zzb(reply, result);
                return true;
            case 12:
                // The arguments are read in the order zzauj.zzm writes them.
                zzm(data.readInt(), data.readInt(), zzhy.zzc(data, Intent.CREATOR));
                reply.writeNoException();
                return true;
            case 13:
                // The wrapper arrives as a strong binder and is turned back into an IObjectWrapper
                // before the call.
                zzn(IObjectWrapper.Stub.asInterface(data.readStrongBinder()));
                reply.writeNoException();
                return true;
            case 14:
                zzf();
                reply.writeNoException();
                return true;
            default:
                return false;
        }
    }
}
