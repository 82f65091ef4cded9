/*
 * Client proxy for the custom-click listener. zze writes the ad and then the asset name, in that
 * order, and passes both to zzbj with code 1. zzaij reads them back in the same order.
 */
package com.google.sdk.android.gms.internal.ads;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

public final class zzaii
  extends zzhw
  implements zzaik
{
  zzaii(IBinder binder)
  {
    super(binder, "com.google.sdk.android.gms.ads.internal.formats.client.IOnCustomClickListener");
  }
  
  @Override
  public final void zze(zzaia ad, String assetName)
    throws RemoteException
  {
    Parcel data = zza();
    zzhy.zzf(data, ad);
    data.writeString(assetName);
    zzbj(1, data);
  }
}
