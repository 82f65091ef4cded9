/*
 * Three callbacks for IRewardedCallback, implemented by zzase and forwarded remotely by zzasd
 * under codes 2, 3 and 4.
 */
package com.google.sdk.android.gms.internal.ads;

import android.os.IInterface;
import android.os.RemoteException;

public interface zzasf extends IInterface {
    void zzf(String errorMessage) throws RemoteException;

    void zze() throws RemoteException;

    void zzg(zzym adError) throws RemoteException;
}
