/*
 * Three callbacks for the IInterstitialCallback interface, which zzary dispatches to under codes
 * 2, 3 and 4.
 */
package com.google.sdk.android.gms.internal.ads;

import android.os.IInterface;
import android.os.RemoteException;

public interface zzarz extends IInterface {
    void zzf(String errorMessage) throws RemoteException;

    void zze() throws RemoteException;

    void zzg(zzym adError) throws RemoteException;
}
