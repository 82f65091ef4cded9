package com.google.sdk.android.gms.internal.ads;

import android.os.IInterface;
import android.os.RemoteException;

public interface zzabt extends IInterface {
    /**
     * Returns the description of this reason.
     */
    String zze() throws RemoteException;

    /**
     * This is code 2; zze is code 1.
     */
    String zzf() throws RemoteException;
}
