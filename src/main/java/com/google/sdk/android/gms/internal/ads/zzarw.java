/*
 * Callback type with four methods that can throw RemoteException, taking a String, a zzaqk, an
 * IObjectWrapper or a zzym; zzash casts local IBannerCallback binders to it.
 */
package com.google.sdk.android.gms.internal.ads;

import android.os.IInterface;
import android.os.RemoteException;

import com.google.sdk.android.gms.dynamic.IObjectWrapper;

public interface zzarw extends IInterface {
    void zzf(String errorMessage) throws RemoteException;

    void zzh(zzaqk listener) throws RemoteException;

    void zze(IObjectWrapper view) throws RemoteException;

    void zzg(zzym adError) throws RemoteException;
}
