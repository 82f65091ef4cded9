/*
 * Client proxy for the publisher ad view listener. zze writes the zzaau and then the wrapper into
 * one parcel and passes it with code 1. zzaiq.zzbA reads the two binders back in this order.
 */
package com.google.sdk.android.gms.internal.ads;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import com.google.sdk.android.gms.dynamic.IObjectWrapper;

public final class zzaip
  extends zzhw
  implements zzair
{
  zzaip(IBinder binder)
  {
    super(binder, "com.google.sdk.android.gms.ads.internal.formats.client.IOnPublisherAdViewLoadedListener");
  }
  
  @Override
  public final void zze(zzaau adManager, IObjectWrapper wrapper)
    throws RemoteException
  {
    Parcel data = zza();
    zzhy.zzf(data, adManager);
    zzhy.zzf(data, wrapper);
    zzbj(1, data);
  }
}
