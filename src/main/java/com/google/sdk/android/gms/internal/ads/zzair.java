/*
 * Listener contract with one call, zze, which receives a zzaau and a wrapper.
 */
package com.google.sdk.android.gms.internal.ads;

import android.os.IInterface;
import android.os.RemoteException;

import com.google.sdk.android.gms.dynamic.IObjectWrapper;

public abstract interface zzair
  extends IInterface
{
  public abstract void zze(zzaau adManager, IObjectWrapper wrapper)
    throws RemoteException;
}
