/*
 * Client-side proxy for the IRtbAdapter binder interface. Each method builds a parcel from zza(),
 * writes its arguments in a fixed order and sends it under a code that zzbA in zzash decodes. The
 * write order must match the order in which zzash reads, or fields are misread. Calls made through
 * zzbj return nothing, while zzbi hands back a reply parcel that is read and then recycled.
 * Callback and wrapper arguments go through zzhy.zzf, and parcelable values through zzhy.zzd.
 */
package com.google.sdk.android.gms.internal.ads;

import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import com.google.sdk.android.gms.dynamic.IObjectWrapper;

public final class zzasg extends zzhw implements zzasi {
    zzasg(IBinder iBinder) {
        super(iBinder, "com.google.sdk.android.gms.ads.internal.mediation.client.rtb.IRtbAdapter");
    }

    @Override
    public final void zze(IObjectWrapper iObjectWrapper, String text, Bundle firstBundle, Bundle secondBundle, zzyx adRequestOptions, zzasl signalsCallback) throws RemoteException {
        Parcel data = zza();
        zzhy.zzf(data, iObjectWrapper);
        data.writeString(text);
        zzhy.zzd(data, firstBundle);
        zzhy.zzd(data, secondBundle);
        zzhy.zzd(data, adRequestOptions);
        zzhy.zzf(data, signalsCallback);
        // Code 1: zzash reads the fields in this same order and resolves the last binder as an
        // ISignalsCallback.
        zzbj(1, data);
    }

    @Override
    public final zzasv zzg() throws RemoteException {
        // Code 3 with no arguments; zzash writes the no-exception header before the zzasv, and the
        // value is read out before reply is recycled.
        Parcel reply = zzbi(3, zza());
        zzasv adVersionInfo = zzhy.zzc(reply, zzasv.CREATOR);
        reply.recycle();
        return adVersionInfo;
    }

    @Override
    public final zzasv zzf() throws RemoteException {
        // Same shape as zzg but under code 2, which zzash routes to zzf.
        Parcel reply = zzbi(2, zza());
        zzasv adVersionInfo = zzhy.zzc(reply, zzasv.CREATOR);
        reply.recycle();
        return adVersionInfo;
    }

    @Override
    public final zzacj zzh() throws RemoteException {
        Parcel reply = zzbi(5, zza());
        // zzaci.zzb builds the zzacj from the binder that zzash wrote with zzhy.zzf under code 5.
        zzacj controller = zzaci.zzb(reply.readStrongBinder());
        reply.recycle();
        return controller;
    }

    @Override
    public final boolean zzk(IObjectWrapper iObjectWrapper) throws RemoteException {
        Parcel data = zza();
        zzhy.zzf(data, iObjectWrapper);
        // Code 15; the boolean that zzash writes with zzhy.zzb is read back here by zzhy.zza.
        Parcel reply = zzbi(15, data);
        boolean result = zzhy.zza(reply);
        reply.recycle();
        return result;
    }

    @Override
    public final boolean zzm(IObjectWrapper iObjectWrapper) throws RemoteException {
        Parcel data = zza();
        zzhy.zzf(data, iObjectWrapper);
        // Same as zzk but under code 17.
        Parcel reply = zzbi(17, data);
        boolean result = zzhy.zza(reply);
        reply.recycle();
        return result;
    }

    @Override
    public final void zzi(String firstString, String secondString, zzys adSizeParcel, IObjectWrapper iObjectWrapper, zzarw bannerCallback, zzaqh adMediationListener, zzyx adRequestOptions) throws RemoteException {
        Parcel data = zza();
        data.writeString(firstString);
        data.writeString(secondString);
        zzhy.zzd(data, adSizeParcel);
        zzhy.zzf(data, iObjectWrapper);
        zzhy.zzf(data, bannerCallback);
        zzhy.zzf(data, adMediationListener);
        zzhy.zzd(data, adRequestOptions);
        // Code 13: the zzyx options go last, and zzash reads the listener binder before them
        // because Java evaluates call arguments left to right.
        zzbj(13, data);
    }

    @Override
    public final void zzq(String firstString, String secondString, zzys adSizeParcel, IObjectWrapper iObjectWrapper, zzarw bannerCallback, zzaqh adMediationListener, zzyx adRequestOptions) throws RemoteException {
        Parcel data = zza();
        data.writeString(firstString);
        data.writeString(secondString);
        zzhy.zzd(data, adSizeParcel);
        zzhy.zzf(data, iObjectWrapper);
        zzhy.zzf(data, bannerCallback);
        zzhy.zzf(data, adMediationListener);
        zzhy.zzd(data, adRequestOptions);
        // Identical layout to zzi; only the code, 21, differs, and zzash handles both the same way
        // apart from calling zzq.
        zzbj(21, data);
    }

    @Override
    public final void zzj(String firstString, String secondString, zzys adSizeParcel, IObjectWrapper iObjectWrapper, zzarz interstitialCallback, zzaqh adMediationListener) throws RemoteException {
        Parcel data = zza();
        data.writeString(firstString);
        data.writeString(secondString);
        zzhy.zzd(data, adSizeParcel);
        zzhy.zzf(data, iObjectWrapper);
        zzhy.zzf(data, interstitialCallback);
        zzhy.zzf(data, adMediationListener);
        // Code 14 carries no trailing options parcel, unlike zzi and zzq.
        zzbj(14, data);
    }

    @Override
    public final void zzl(String firstString, String secondString, zzys adSizeParcel, IObjectWrapper iObjectWrapper, zzasf rewardedCallback, zzaqh adMediationListener) throws RemoteException {
        Parcel data = zza();
        data.writeString(firstString);
        data.writeString(secondString);
        zzhy.zzd(data, adSizeParcel);
        zzhy.zzf(data, iObjectWrapper);
        zzhy.zzf(data, rewardedCallback);
        zzhy.zzf(data, adMediationListener);
        // Code 16; zzp below sends the same fields under 20, and for both codes zzash turns the
        // callback binder into a zzasd proxy when it is not local.
        zzbj(16, data);
    }

    @Override
    public final void zzp(String firstString, String secondString, zzys adSizeParcel, IObjectWrapper iObjectWrapper, zzasf rewardedCallback, zzaqh adMediationListener) throws RemoteException {
        Parcel data = zza();
        data.writeString(firstString);
        data.writeString(secondString);
        zzhy.zzd(data, adSizeParcel);
        zzhy.zzf(data, iObjectWrapper);
        zzhy.zzf(data, rewardedCallback);
        zzhy.zzf(data, adMediationListener);
        zzbj(20, data);
    }

    @Override
    public final void zzn(String firstString, String secondString, zzys adSizeParcel, IObjectWrapper iObjectWrapper, zzasc nativeCallback, zzaqh adMediationListener) throws RemoteException {
        Parcel data = zza();
        data.writeString(firstString);
        data.writeString(secondString);
        zzhy.zzd(data, adSizeParcel);
        zzhy.zzf(data, iObjectWrapper);
        zzhy.zzf(data, nativeCallback);
        zzhy.zzf(data, adMediationListener);
        // Code 18; zzr sends the same fields plus a trailing zzagy under code 22.
        zzbj(18, data);
    }

    @Override
    public final void zzr(String firstString, String secondString, zzys adSizeParcel, IObjectWrapper iObjectWrapper, zzasc nativeCallback, zzaqh adMediationListener, zzagy videoOptions) throws RemoteException {
        Parcel data = zza();
        data.writeString(firstString);
        data.writeString(secondString);
        zzhy.zzd(data, adSizeParcel);
        zzhy.zzf(data, iObjectWrapper);
        zzhy.zzf(data, nativeCallback);
        zzhy.zzf(data, adMediationListener);
        zzhy.zzd(data, videoOptions);
        zzbj(22, data);
    }

    @Override
    public final void zzo(String value) throws RemoteException {
        Parcel data = zza();
        data.writeString(value);
        // Code 19 carries a single string.
        zzbj(19, data);
    }
}
