/*
 * Declares the sixteen operations that zzabk dispatches for codes 1 to 16. Each may throw
 * RemoteException because an implementation can sit on the far side of a binder.
 */
package com.google.sdk.android.gms.internal.ads;

import android.os.IInterface;
import android.os.RemoteException;

import com.google.sdk.android.gms.dynamic.IObjectWrapper;

import java.util.List;

public interface zzabl extends IInterface {
    void zzs() throws RemoteException;

    float zzk() throws RemoteException;

    List<zzamj> zzq() throws RemoteException;

    String zzm() throws RemoteException;

    void zze() throws RemoteException;

    boolean zzl() throws RemoteException;

    /**
     * zzt can receive null when the caller sent no binder, as case 16 in zzabk shows.
     */
    void zzt(zzabx listener) throws RemoteException;

    /**
     * The argument order differs from zzj, which takes the string first; zzabk reads each from the
     * parcel in its own order.
     */
    void zzi(IObjectWrapper wrapper, String value) throws RemoteException;

    void zzj(String value, IObjectWrapper wrapper) throws RemoteException;

    void zzr(zzads parcelable) throws RemoteException;

    void zzp(zzamq remote) throws RemoteException;

    void zzg(String value) throws RemoteException;

    void zzh(boolean value) throws RemoteException;

    void zzf(float value) throws RemoteException;

    void zzo(zzaqb remote) throws RemoteException;

    void zzn(String value) throws RemoteException;
}
