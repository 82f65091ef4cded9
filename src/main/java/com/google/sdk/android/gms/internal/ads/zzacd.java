/*
 * One callback taking a zzyz, sent and received as code 1.
 */
package com.google.sdk.android.gms.internal.ads;

import android.os.IInterface;
import android.os.RemoteException;

public interface zzacd extends IInterface {
    void zze(zzyz value) throws RemoteException;
}
