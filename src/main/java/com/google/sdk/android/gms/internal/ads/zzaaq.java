/*
 * Declares the calls that zzaap dispatches by transaction code, and each of them may throw
 * RemoteException. Only zze returns a value; every other method takes arguments and returns
 * nothing.
 */
package com.google.sdk.android.gms.internal.ads;

import android.os.IInterface;
import android.os.RemoteException;

import com.google.sdk.android.gms.ads.formats.AdManagerAdViewOptions;
import com.google.sdk.android.gms.ads.formats.PublisherAdViewOptions;

public interface zzaaq extends IInterface {
    zzaan zze() throws RemoteException;

    void zzf(zzaah adListener) throws RemoteException;

    void zzg(zzaie onAppInstallAdLoadedListener) throws RemoteException;

    void zzh(zzaih onContentAdLoadedListener) throws RemoteException;

    /**
     * The string is the first value read for transaction 5, ahead of both listener binders.
     */
    void zzi(String str, zzain onCustomTemplateAdLoadedListener, zzaik onCustomClickListener) throws RemoteException;

    void zzj(zzagy rewardedVideoOptions) throws RemoteException;

    void zzk(zzair onPublisherAdViewLoadedListener, zzyx adRequestOptions) throws RemoteException;

    void zzl(PublisherAdViewOptions publisherAdViewOptions) throws RemoteException;

    void zzm(zzaiu onUnifiedNativeAdLoadedListener) throws RemoteException;

    void zzn(zzamv options) throws RemoteException;

    void zzo(zzane onAdManagerAdViewLoadedListener) throws RemoteException;

    void zzp(AdManagerAdViewOptions adManagerAdViewOptions) throws RemoteException;

    /**
     * This method is bound to transaction 7, so the order of methods here does not follow the
     * order of codes.
     */
    void zzq(zzabf correlationIdProvider) throws RemoteException;
}
