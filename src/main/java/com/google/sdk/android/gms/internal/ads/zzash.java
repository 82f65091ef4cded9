/*
 * Server side of the IRtbAdapter binder, plus a factory that chooses between a local
 * implementation and the zzasg proxy. zzbA reads each call's fields from data in the order zzasg
 * writes them. It turns each callback binder into a local object when queryLocalInterface finds
 * one, or into a proxy otherwise, then calls the abstract zzasi method that a subclass supplies.
 * Calls that return a value write the no-exception header first and the result after it, which is
 * the layout zzasg reads back. Codes that are not handled return false.
 */
package com.google.sdk.android.gms.internal.ads;

import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.google.sdk.android.gms.dynamic.IObjectWrapper;

public abstract class zzash extends zzhx implements zzasi {
    public zzash() {
        super("com.google.sdk.android.gms.ads.internal.mediation.client.rtb.IRtbAdapter");
    }

    /**
     * A null binder gives null. If the binder lives in this process and queryLocalInterface
     * returns a zzasi, that object is used directly with no parceling; any other binder is wrapped
     * in a new zzasg proxy on each call.
     */
    public static zzasi zzb(IBinder iBinder) {
        if (iBinder == null) {
            return null;
        }
        IInterface localInterface = iBinder.queryLocalInterface("com.google.sdk.android.gms.ads.internal.mediation.client.rtb.IRtbAdapter");
        if (localInterface instanceof zzasi) {
            return (zzasi) localInterface;
        }
        return new zzasg(iBinder);
    }

    @Override
    protected final boolean zzbA(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        // Each callback variable is filled by at most one branch; when the incoming binder is null
        // it stays null, and the implementation receives null.
        zzasl signalsCallback = null;
        zzarw bannerCallback = null;
        zzarw bannerCallbackV2 = null;
        zzarz interstitialCallback = null;
        zzasf rewardedCallbackV2 = null;
        zzasf rewardedCallback = null;
        zzasc nativeCallbackV2 = null;
        zzasc nativeCallback = null;
        if (code == 1) {
            // Code 1 fields, in the write order of zzasg.zze: wrapper, string, two Bundles, zzyx,
            // then the callback binder.
            IObjectWrapper wrapper = IObjectWrapper.Stub.asInterface(data.readStrongBinder());
            String text = data.readString();
            Bundle firstBundle = zzhy.zzc(data, Bundle.CREATOR);
            Bundle secondBundle = zzhy.zzc(data, Bundle.CREATOR);
            zzyx adRequestOptions = zzhy.zzc(data, zzyx.CREATOR);
            IBinder binder = data.readStrongBinder();
            if (binder == null) {
                signalsCallback = null;
            } else {
                // A binder from this process returns its own zzasl directly; a remote one gets a
                // zzasj wrapper.
                IInterface localInterface = binder.queryLocalInterface("com.google.sdk.android.gms.ads.internal.mediation.client.rtb.ISignalsCallback");
                if (localInterface instanceof zzasl) {
                    signalsCallback = (zzasl) localInterface;
                } else {
                    signalsCallback = new zzasj(binder);
                }
            }
            zze(wrapper, text, firstBundle, secondBundle, adRequestOptions, signalsCallback);
            // The header is written only after zze returns; an exception thrown by zze propagates
            // out of zzbA instead.
            reply.writeNoException();
            return true;
        } else if (code == 2) {
            zzasv versionInfo = zzf();
            // The no-exception header comes before the zzasv so that zzasg.zzf can read it with
            // zzhy.zzc after zzbi.
            reply.writeNoException();
            zzhy.zze(reply, versionInfo);
            return true;
        } else if (code == 3) {
            zzasv sdkVersionInfo = zzg();
            reply.writeNoException();
            zzhy.zze(reply, sdkVersionInfo);
            return true;
        } else if (code == 5) {
            zzacj videoController = zzh();
            reply.writeNoException();
            // The zzacj is written as a binder through zzhy.zzf, and zzasg.zzh rebuilds it with
            // zzaci.zzb.
            zzhy.zzf(reply, videoController);
            return true;
        } else if (code == 10) {
            IObjectWrapper.Stub.asInterface(data.readStrongBinder());
            reply.writeNoException();
            return true;
        } else if (code == 11) {
            data.createStringArray();
            data.createTypedArray(Bundle.CREATOR);
            reply.writeNoException();
            return true;
        } else if (code == 13) {
            String firstString = data.readString();
            String secondString = data.readString();
            // Code 13 layout: two strings, zzys, wrapper, callback binder, listener binder, zzyx.
            zzys adSizeParcel = zzhy.zzc(data, zzys.CREATOR);
            IObjectWrapper wrapper = IObjectWrapper.Stub.asInterface(data.readStrongBinder());
            IBinder binder = data.readStrongBinder();
            if (binder != null) {
                // For example, a callback created in this process comes back as its own zzarw,
                // while one from another process is wrapped in zzaru.
                IInterface localInterface = binder.queryLocalInterface("com.google.sdk.android.gms.ads.internal.mediation.client.rtb.IBannerCallback");
                if (localInterface instanceof zzarw) {
                    bannerCallback = (zzarw) localInterface;
                } else {
                    bannerCallback = new zzaru(binder);
                }
            }
            // Arguments are evaluated left to right, so the listener binder is read before the
            // zzyx, matching the write order of zzasg.zzi; moving the zzyx read into a local above
            // this line would swap them.
            zzi(firstString, secondString, adSizeParcel, wrapper, bannerCallback, zzaqg.zzb(data.readStrongBinder()), zzhy.zzc(data, zzyx.CREATOR));
            reply.writeNoException();
            return true;
        } else if (code == 14) {
            // Code 14 has the code 13 layout minus the trailing zzyx, and its callback binder is
            // resolved against the IInterstitialCallback descriptor.
            String firstString = data.readString();
            String secondString = data.readString();
            zzys adSizeParcel = zzhy.zzc(data, zzys.CREATOR);
            IObjectWrapper wrapper = IObjectWrapper.Stub.asInterface(data.readStrongBinder());
            IBinder binder = data.readStrongBinder();
            if (binder != null) {
                IInterface localInterface = binder.queryLocalInterface("com.google.sdk.android.gms.ads.internal.mediation.client.rtb.IInterstitialCallback");
                if (localInterface instanceof zzarz) {
                    interstitialCallback = (zzarz) localInterface;
                } else {
                    interstitialCallback = new zzarx(binder);
                }
            }
            zzj(firstString, secondString, adSizeParcel, wrapper, interstitialCallback, zzaqg.zzb(data.readStrongBinder()));
            reply.writeNoException();
            return true;
        } else if (code == 15) {
            boolean isInitialized = zzk(IObjectWrapper.Stub.asInterface(data.readStrongBinder()));
            reply.writeNoException();
            // The boolean follows the header and is read by zzasg.zzk with zzhy.zza.
            zzhy.zzb(reply, isInitialized);
            return true;
        } else if (code == 16) {
            String firstString = data.readString();
            String secondString = data.readString();
            zzys adSizeParcel = zzhy.zzc(data, zzys.CREATOR);
            IObjectWrapper wrapper = IObjectWrapper.Stub.asInterface(data.readStrongBinder());
            IBinder binder = data.readStrongBinder();
            if (binder != null) {
                // Codes 16 and 20 both accept IRewardedCallback binders and fall back to a zzasd
                // proxy; they differ only in calling zzl or zzp.
                IInterface localInterface = binder.queryLocalInterface("com.google.sdk.android.gms.ads.internal.mediation.client.rtb.IRewardedCallback");
                if (localInterface instanceof zzasf) {
                    rewardedCallback = (zzasf) localInterface;
                } else {
                    rewardedCallback = new zzasd(binder);
                }
            }
            zzl(firstString, secondString, adSizeParcel, wrapper, rewardedCallback, zzaqg.zzb(data.readStrongBinder()));
            reply.writeNoException();
            return true;
        } else if (code == 17) {
            boolean isRewardedAdReady = zzm(IObjectWrapper.Stub.asInterface(data.readStrongBinder()));
            reply.writeNoException();
            // Same reply layout as code 15, answering zzasg.zzm.
            zzhy.zzb(reply, isRewardedAdReady);
            return true;
        } else if (code == 18) {
            String firstString = data.readString();
            String secondString = data.readString();
            zzys adSizeParcel = zzhy.zzc(data, zzys.CREATOR);
            IObjectWrapper wrapper = IObjectWrapper.Stub.asInterface(data.readStrongBinder());
            IBinder binder = data.readStrongBinder();
            if (binder != null) {
                // Codes 18 and 22 share this INativeCallback lookup, with a zzasa fallback.
                IInterface localInterface = binder.queryLocalInterface("com.google.sdk.android.gms.ads.internal.mediation.client.rtb.INativeCallback");
                if (localInterface instanceof zzasc) {
                    nativeCallback = (zzasc) localInterface;
                } else {
                    nativeCallback = new zzasa(binder);
                }
            }
            zzn(firstString, secondString, adSizeParcel, wrapper, nativeCallback, zzaqg.zzb(data.readStrongBinder()));
            reply.writeNoException();
            return true;
        } else if (code == 19) {
            // Code 19 takes one string and returns nothing beyond the header.
            zzo(data.readString());
            reply.writeNoException();
            return true;
        } else if (code == 20) {
            String firstString = data.readString();
            String secondString = data.readString();
            zzys adSizeParcel = zzhy.zzc(data, zzys.CREATOR);
            IObjectWrapper wrapper = IObjectWrapper.Stub.asInterface(data.readStrongBinder());
            IBinder binder = data.readStrongBinder();
            if (binder != null) {
                IInterface localInterface = binder.queryLocalInterface("com.google.sdk.android.gms.ads.internal.mediation.client.rtb.IRewardedCallback");
                if (localInterface instanceof zzasf) {
                    rewardedCallbackV2 = (zzasf) localInterface;
                } else {
                    rewardedCallbackV2 = new zzasd(binder);
                }
            }
            zzp(firstString, secondString, adSizeParcel, wrapper, rewardedCallbackV2, zzaqg.zzb(data.readStrongBinder()));
            reply.writeNoException();
            return true;
        } else if (code == 21) {
            String firstString = data.readString();
            String secondString = data.readString();
            zzys adSizeParcel = zzhy.zzc(data, zzys.CREATOR);
            IObjectWrapper wrapper = IObjectWrapper.Stub.asInterface(data.readStrongBinder());
            IBinder binder = data.readStrongBinder();
            if (binder != null) {
                IInterface localInterface = binder.queryLocalInterface("com.google.sdk.android.gms.ads.internal.mediation.client.rtb.IBannerCallback");
                if (localInterface instanceof zzarw) {
                    bannerCallbackV2 = (zzarw) localInterface;
                } else {
                    bannerCallbackV2 = new zzaru(binder);
                }
            }
            // Code 21 mirrors code 13 exactly, relying on the same evaluation order, but calls
            // zzq.
            zzq(firstString, secondString, adSizeParcel, wrapper, bannerCallbackV2, zzaqg.zzb(data.readStrongBinder()), zzhy.zzc(data, zzyx.CREATOR));
            reply.writeNoException();
            return true;
        } else if (code != 22) {
            return false;
        } else {
            String firstString = data.readString();
            String secondString = data.readString();
            zzys adSizeParcel = zzhy.zzc(data, zzys.CREATOR);
            IObjectWrapper wrapper = IObjectWrapper.Stub.asInterface(data.readStrongBinder());
            IBinder binder = data.readStrongBinder();
            if (binder != null) {
                IInterface localInterface = binder.queryLocalInterface("com.google.sdk.android.gms.ads.internal.mediation.client.rtb.INativeCallback");
                if (localInterface instanceof zzasc) {
                    nativeCallbackV2 = (zzasc) localInterface;
                } else {
                    nativeCallbackV2 = new zzasa(binder);
                }
            }
            // The zzagy is read last, after the listener binder, matching the final zzhy.zzd call
            // in zzasg.zzr.
            zzr(firstString, secondString, adSizeParcel, wrapper, nativeCallbackV2, zzaqg.zzb(data.readStrongBinder()), zzhy.zzc(data, zzagy.CREATOR));
            reply.writeNoException();
            return true;
        }
    }
}
