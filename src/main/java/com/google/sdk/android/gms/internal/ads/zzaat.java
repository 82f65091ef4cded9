/*
 * Server-side dispatcher for the IAdManager binder interface, plus a static factory that turns a
 * raw binder into a zzaau. zzac is the entry point for code holding a binder. It returns the
 * in-process object when one is registered under the descriptor, and otherwise a zzaas built
 * around the binder. zzbA maps each transaction code to one zzaau method: it reads the arguments
 * from data in the caller's write order, invokes the method, then writes the no-exception header
 * and any result to reply. Callback arguments are resolved either inline, in the same way as zzac,
 * or through static helpers on other classes.
 */
package com.google.sdk.android.gms.internal.ads;

import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.google.sdk.android.gms.dynamic.IObjectWrapper;

public abstract class zzaat extends zzhx implements zzaau {
    // Returns the local implementation if present, otherwise a proxy for the remote binder.
    public static zzaau zzac(IBinder iBinder) {
        // A null binder yields null rather than a wrapper, so callers must check the result.
        if (iBinder == null) {
            return null;
        }
        IInterface queryLocalInterface = iBinder.queryLocalInterface("com.google.sdk.android.gms.ads.internal.client.IAdManager");
        // A match means the object lives in this process, so it is returned directly instead of
        // building a zzaas around it.
        if (queryLocalInterface instanceof zzaau) {
            return (zzaau) queryLocalInterface;
        }
        return new zzaas(iBinder);
    }

    /**
     * The descriptor given here is the same string that zzac looks up.
     */
    public zzaat() {
        super("com.google.sdk.android.gms.ads.internal.client.IAdManager");
    }

    // Dispatches an incoming binder transaction to the matching interface method.
    @Override
    protected final boolean zzbA(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        // These working variables are declared once and reused across cases; since only one case
        // runs per call, no value carries over between codes. adClickListener starts as null so
        // that code 20 passes null when no binder arrives.
        zzaae adClickListener = null;
        String string;
        IInterface iInterface;
        boolean result;
        zzaak adLoadCallback;
        IBinder readStrongBinder;
        zzacd remoteOnPaidEventListener;
        switch (code) {
            case 1:
                // Results are written after the no-exception header because the caller reads the
                // status first and the payload second.
                IObjectWrapper wrapper = zzb();
                reply.writeNoException();
                zzhy.zzf(reply, wrapper);
                break;
            case 2:
                // Void methods such as zzc write the no-exception header only after they return,
                // so a RemoteException thrown by the method propagates out before anything is
                // written.
                zzc();
                reply.writeNoException();
                break;
            case 3:
                // Boolean results from codes 3, 4 and 23 are written through zzhy.zzb.
                boolean status = zzbI();
                reply.writeNoException();
                zzhy.zzb(reply, status);
                break;
            case 4:
                // Code 4 reads a zzys from data using its CREATOR and writes back the method's
                // boolean.
                result = zze(zzhy.zzc(data, zzys.CREATOR));
                reply.writeNoException();
                zzhy.zzb(reply, result);
                break;
            case 5:
                zzf();
                reply.writeNoException();
                break;
            case 6:
                zzg();
                reply.writeNoException();
                break;
            case 7:
                zzaah adListener = null;
                readStrongBinder = data.readStrongBinder();
                // Codes 7, 8, 20, 21, 36, 42, 45 and 43 resolve a listener inline. A null binder
                // gives null, a local match is cast, and anything else is wrapped in a class
                // constructed from the binder.
                if (readStrongBinder != null) {
                    iInterface = readStrongBinder.queryLocalInterface("com.google.sdk.android.gms.ads.internal.client.IAdListener");
                    if (iInterface instanceof zzaah) {
                        adListener = (zzaah) iInterface;
                    } else {
                        adListener = new zzaaf(readStrongBinder);
                    }
                }
                zzh(adListener);
                reply.writeNoException();
                break;
            case 8:
                zzabb appEventListener = null;
                readStrongBinder = data.readStrongBinder();
                if (readStrongBinder != null) {
                    iInterface = readStrongBinder.queryLocalInterface("com.google.sdk.android.gms.ads.internal.client.IAppEventListener");
                    if (iInterface instanceof zzabb) {
                        appEventListener = (zzabb) iInterface;
                    } else {
                        appEventListener = new zzaaz(readStrongBinder);
                    }
                }
                zzi(appEventListener);
                reply.writeNoException();
                break;
            case 9:
                zzl();
                reply.writeNoException();
                break;
            // Code 10 invokes no method and only writes the no-exception header, so the caller
            // sees a successful call with no result.
            case 10:
                reply.writeNoException();
                break;
            case 11:
                zzm();
                reply.writeNoException();
                break;
            case 12:
                // Results read through a CREATOR-style type, such as this zzyx and the Bundle of
                // code 37, go through zzhy.zze, while interface results go through zzhy.zzf.
                zzyx parcelable = zzn();
                reply.writeNoException();
                zzhy.zze(reply, parcelable);
                break;
            case 13:
                zzo(zzhy.zzc(data, zzyx.CREATOR));
                reply.writeNoException();
                break;
            case 14:
                // Some binder arguments are converted by static helpers such as zzaur.zzb rather
                // than by an inline lookup.
                zzp(zzaur.zzb(data.readStrongBinder()));
                reply.writeNoException();
                break;
            case 15:
                // The binder is read before the string, matching the caller's write order.
                zzq(zzauu.zzb(data.readStrongBinder()), data.readString());
                reply.writeNoException();
                break;
            case 18:
                // String results from codes 18, 31 and 35 are written directly with writeString.
                string = zzr();
                reply.writeNoException();
                reply.writeString(string);
                break;
            case 19:
                zzx(zzafk.zzb(data.readStrongBinder()));
                reply.writeNoException();
                break;
            case 20:
                readStrongBinder = data.readStrongBinder();
                if (readStrongBinder != null) {
                    iInterface = readStrongBinder.queryLocalInterface("com.google.sdk.android.gms.ads.internal.client.IAdClickListener");
                    if (iInterface instanceof zzaae) {
                        adClickListener = (zzaae) iInterface;
                    } else {
                        adClickListener = new zzaac(readStrongBinder);
                    }
                }
                zzy(adClickListener);
                reply.writeNoException();
                break;
            case 21:
                zzabf correlationIdProvider = null;
                readStrongBinder = data.readStrongBinder();
                if (readStrongBinder != null) {
                    iInterface = readStrongBinder.queryLocalInterface("com.google.sdk.android.gms.ads.internal.client.ICorrelationIdProvider");
                    if (iInterface instanceof zzabf) {
                        correlationIdProvider = (zzabf) iInterface;
                    } else {
                        // Unlike the other listeners, a non-local correlation provider is wrapped
                        // by constructing zzabf itself, the same type the instanceof check tests.
                        correlationIdProvider = new zzabf(readStrongBinder);
                    }
                }
                zzab(correlationIdProvider);
                reply.writeNoException();
                break;
            case 22:
                // Codes 22 and 34 pass the value read by zzhy.zza straight through to zzz and zzJ.
                zzz(zzhy.zza(data));
                reply.writeNoException();
                break;
            case 23:
                result = zzA();
                reply.writeNoException();
                zzhy.zzb(reply, result);
                break;
            case 24:
                zzB(zzawx.zzb(data.readStrongBinder()));
                reply.writeNoException();
                break;
            case 25:
                zzC(data.readString());
                reply.writeNoException();
                break;
            case 26:
                zzacj videoController = zzE();
                reply.writeNoException();
                zzhy.zzf(reply, videoController);
                break;
            case 29:
                // Codes 13, 29, 30 and 39 each read one value with the given CREATOR before
                // calling the method.
                zzF(zzhy.zzc(data, zzady.CREATOR));
                reply.writeNoException();
                break;
            case 30:
                zzG(zzhy.zzc(data, zzacn.CREATOR));
                reply.writeNoException();
                break;
            case 31:
                string = zzu();
                reply.writeNoException();
                reply.writeString(string);
                break;
            case 32:
                zzabb currentAppEventListener = zzv();
                reply.writeNoException();
                zzhy.zzf(reply, currentAppEventListener);
                break;
            case 33:
                zzaah currentAdListener = zzw();
                reply.writeNoException();
                zzhy.zzf(reply, currentAdListener);
                break;
            case 34:
                zzJ(zzhy.zza(data));
                reply.writeNoException();
                break;
            case 35:
                string = zzs();
                reply.writeNoException();
                reply.writeString(string);
                break;
            case 36:
                zzaay adMetadataListener = null;
                readStrongBinder = data.readStrongBinder();
                if (readStrongBinder != null) {
                    iInterface = readStrongBinder.queryLocalInterface("com.google.sdk.android.gms.ads.internal.client.IAdMetadataListener");
                    if (iInterface instanceof zzaay) {
                        adMetadataListener = (zzaay) iInterface;
                    } else {
                        adMetadataListener = new zzaaw(readStrongBinder);
                    }
                }
                zzj(adMetadataListener);
                reply.writeNoException();
                break;
            case 37:
                Bundle bundle = zzk();
                reply.writeNoException();
                zzhy.zze(reply, bundle);
                break;
            case 38:
                zzD(data.readString());
                reply.writeNoException();
                break;
            case 39:
                zzH(zzhy.zzc(data, zzzd.CREATOR));
                reply.writeNoException();
                break;
            case 40:
                zzI(zztd.zze(data.readStrongBinder()));
                reply.writeNoException();
                break;
            case 41:
                zzacg responseInfo = zzt();
                reply.writeNoException();
                zzhy.zzf(reply, responseInfo);
                break;
            case 42:
                remoteOnPaidEventListener = null;
                readStrongBinder = data.readStrongBinder();
                if (readStrongBinder != null) {
                    iInterface = readStrongBinder.queryLocalInterface("com.google.sdk.android.gms.ads.internal.client.IOnPaidEventListener");
                    if (iInterface instanceof zzacd) {
                        remoteOnPaidEventListener = (zzacd) iInterface;
                    } else {
                        remoteOnPaidEventListener = new zzacb(readStrongBinder);
                    }
                }
                zzO(remoteOnPaidEventListener);
                reply.writeNoException();
                break;
            case 43:
                // The zzys is read before the callback binder. Because values are read by
                // position, reversing these reads would misinterpret the parcel.
                zzys adSizeParcel = zzhy.zzc(data, zzys.CREATOR);
                readStrongBinder = data.readStrongBinder();
                if (readStrongBinder == null) {
                    adLoadCallback = null;
                } else {
                    iInterface = readStrongBinder.queryLocalInterface("com.google.sdk.android.gms.ads.internal.client.IAdLoadCallback");
                    if (iInterface instanceof zzaak) {
                        adLoadCallback = (zzaak) iInterface;
                    } else {
                        adLoadCallback = new zzaai(readStrongBinder);
                    }
                }
                zzP(adSizeParcel, adLoadCallback);
                reply.writeNoException();
                break;
            case 44:
                // The wrapper binder is converted with IObjectWrapper.Stub.asInterface, the
                // library helper for that interface.
                zzQ(IObjectWrapper.Stub.asInterface(data.readStrongBinder()));
                reply.writeNoException();
                break;
            case 45:
                zzabi fullScreenContentCallback = null;
                readStrongBinder = data.readStrongBinder();
                if (readStrongBinder != null) {
                    iInterface = readStrongBinder.queryLocalInterface("com.google.sdk.android.gms.ads.internal.client.IFullScreenContentCallback");
                    if (iInterface instanceof zzabi) {
                        fullScreenContentCallback = (zzabi) iInterface;
                    } else {
                        fullScreenContentCallback = new zzabg(readStrongBinder);
                    }
                }
                zzR(fullScreenContentCallback);
                reply.writeNoException();
                break;
            // Unlisted codes, for example 16, 17, 27 or 28, return false and leave reply
            // untouched.
            default:
                return false;
        }
        // Every listed case, including code 10, ends here and returns true.
        return true;
    }
}
