package com.google.sdk.android.gms.internal.ads;

import android.os.IInterface;
import android.os.RemoteException;

/**
 * One callback with no arguments, sent and dispatched as code 1.
 */
public interface zzaca extends IInterface {
    void zze() throws RemoteException;
}
