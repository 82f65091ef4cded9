/*
 * Listener contract with two calls: zze takes a string and zzf takes nothing. zzaiy and zzaiz use
 * codes 1 and 2 for them.
 */
package com.google.sdk.android.gms.internal.ads;

import android.os.IInterface;
import android.os.RemoteException;

public abstract interface zzaja
  extends IInterface
{
  public abstract void zze(String value)
    throws RemoteException;
  
  public abstract void zzf()
    throws RemoteException;
}
