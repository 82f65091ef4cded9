/*
 * Listener contract with one call, zze, which receives a custom-template ad and an asset name.
 */
package com.google.sdk.android.gms.internal.ads;

import android.os.IInterface;
import android.os.RemoteException;

public abstract interface zzaik
  extends IInterface
{
  public abstract void zze(zzaia ad, String assetName)
    throws RemoteException;
}
