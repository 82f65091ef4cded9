/*
 * Three callbacks for INativeCallback; zzasb delivers codes 1, 2 and 3 to zze, zzf and zzg.
 */
package com.google.sdk.android.gms.internal.ads;

import android.os.IInterface;
import android.os.RemoteException;

public interface zzasc extends IInterface {
    void zzf(String errorMessage) throws RemoteException;

    void zze(zzaqq listener) throws RemoteException;

    void zzg(zzym adError) throws RemoteException;
}
