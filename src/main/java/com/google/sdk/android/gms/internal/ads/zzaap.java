/*
 * Server-side dispatcher for the IAdLoaderBuilder binder interface. A subclass supplies the zzaaq
 * methods, and zzbA turns each incoming transaction code into one call on them. For each handled
 * code, the arguments are read from data in the order the caller wrote them. The method then runs,
 * and only after it returns is the no-exception header written to reply, followed by any result.
 * Listener arguments arrive as binders. Each is resolved to the in-process object when one is
 * registered, and is otherwise wrapped around the raw binder.
 */
package com.google.sdk.android.gms.internal.ads;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.google.sdk.android.gms.ads.formats.AdManagerAdViewOptions;
import com.google.sdk.android.gms.ads.formats.PublisherAdViewOptions;

public abstract class zzaap extends zzhx implements zzaaq {
    public zzaap() {
        super("com.google.sdk.android.gms.ads.internal.client.IAdLoaderBuilder");
    }

    // Dispatches an incoming binder transaction to the matching interface method.
    @Override
    protected final boolean zzbA(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        switch (code) {
            case 1:
                // Code 1 returns an object, so the exception header must go into reply before it:
                // the caller reads the status first and the payload second.
                zzaan adLoader = zze();
                reply.writeNoException();
                zzhy.zzf(reply, adLoader);
                break;
            case 2:
                zzaah adListener;
                IBinder readStrongBinder = data.readStrongBinder();
                // A null binder means the caller sent no listener, so zzf receives null.
                if (readStrongBinder == null) {
                    adListener = null;
                } else {
                    IInterface iInterface = readStrongBinder.queryLocalInterface("com.google.sdk.android.gms.ads.internal.client.IAdListener");
                    // When caller and stub share a process, the lookup yields the local object
                    // itself. Otherwise the binder is wrapped in a new zzaaf.
                    if (iInterface instanceof zzaah) {
                        adListener = (zzaah) iInterface;
                    } else {
                        adListener = new zzaaf(readStrongBinder);
                    }
                }
                zzf(adListener);
                reply.writeNoException();
                break;
            case 3:
                zzg(zzaid.zzb(data.readStrongBinder()));
                reply.writeNoException();
                break;
            case 4:
                zzh(zzaig.zzb(data.readStrongBinder()));
                reply.writeNoException();
                break;
            case 5:
                // The string is read first and then the two binders, matching the caller's write
                // order. Parcel values are read by position, so swapping these reads would
                // misparse the data.
                zzi(data.readString(), zzaim.zzb(data.readStrongBinder()), zzaij.zzb(data.readStrongBinder()));
                reply.writeNoException();
                break;
            case 6:
                zzj(zzhy.zzc(data, zzagy.CREATOR));
                reply.writeNoException();
                break;
            case 7:
                zzabf correlationIdProvider;
                IBinder readStrongBinder2 = data.readStrongBinder();
                if (readStrongBinder2 == null) {
                    correlationIdProvider = null;
                } else {
                    IInterface iInterface2 = readStrongBinder2.queryLocalInterface("com.google.sdk.android.gms.ads.internal.client.ICorrelationIdProvider");
                    if (iInterface2 instanceof zzabf) {
                        correlationIdProvider = (zzabf) iInterface2;
                    } else {
                        correlationIdProvider = new zzabf(readStrongBinder2);
                    }
                }
                zzq(correlationIdProvider);
                reply.writeNoException();
                break;
            case 8:
                zzk(zzaiq.zzb(data.readStrongBinder()), zzhy.zzc(data, zzyx.CREATOR));
                reply.writeNoException();
                break;
            case 9:
                zzl(zzhy.zzc(data, PublisherAdViewOptions.CREATOR));
                reply.writeNoException();
                break;
            case 10:
                zzm(zzait.zzb(data.readStrongBinder()));
                reply.writeNoException();
                break;
            case 13:
                zzn(zzhy.zzc(data, zzamv.CREATOR));
                reply.writeNoException();
                break;
            case 14:
                zzo(zzand.zzb(data.readStrongBinder()));
                reply.writeNoException();
                break;
            case 15:
                zzp(zzhy.zzc(data, AdManagerAdViewOptions.CREATOR));
                reply.writeNoException();
                break;
            // Codes not listed, such as 11 and 12, return false and write nothing to reply.
            default:
                return false;
        }
        return true;
    }
}
