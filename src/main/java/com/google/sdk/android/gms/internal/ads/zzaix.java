/*
 * Listener contract with one call, zzb, which returns a boolean for the given wrapper.
 */
package com.google.sdk.android.gms.internal.ads;

import android.os.IInterface;
import android.os.RemoteException;

import com.google.sdk.android.gms.dynamic.IObjectWrapper;

public abstract interface zzaix
  extends IInterface
{
  public abstract boolean zzb(IObjectWrapper wrapper)
    throws RemoteException;
}
