/*
 * One no-argument callback, carried as code 1 by zzabn and zzabo.
 */
package com.google.sdk.android.gms.internal.ads;

import android.os.IInterface;
import android.os.RemoteException;

public interface zzabp extends IInterface {
    void zze() throws RemoteException;
}
