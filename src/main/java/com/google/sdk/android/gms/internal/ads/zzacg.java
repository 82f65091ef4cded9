/*
 * Three getters, each served by one code: zze as 1, zzf as 2 and zzg as 3.
 */
package com.google.sdk.android.gms.internal.ads;

import android.os.IInterface;
import android.os.RemoteException;

import java.util.List;

public interface zzacg extends IInterface {
    List<zzzb> zzg() throws RemoteException;

    String zzf() throws RemoteException;

    String zze() throws RemoteException;
}
