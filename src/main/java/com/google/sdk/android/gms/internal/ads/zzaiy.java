/*
 * Client proxy for the unconfirmed-click listener. zze sends a string with code 1, and zzf sends
 * only the parcel from zza, with no arguments added, as code 2.
 */
package com.google.sdk.android.gms.internal.ads;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

public final class zzaiy
  extends zzhw
  implements zzaja
{
  zzaiy(IBinder binder)
  {
    super(binder, "com.google.sdk.android.gms.ads.internal.formats.client.IUnconfirmedClickListener");
  }
  
  @Override
  public final void zze(String value)
    throws RemoteException
  {
    Parcel data = zza();
    data.writeString(value);
    zzbj(1, data);
  }
  
  @Override
  public final void zzf()
    throws RemoteException
  {
    zzbj(2, zza());
  }
}
