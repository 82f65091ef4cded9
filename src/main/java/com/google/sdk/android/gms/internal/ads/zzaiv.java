/*
 * Client proxy that asks the banner-rendering listener for a boolean. zzb sends the wrapper with
 * code 2 through zzbi, reads the answer from the reply with zzhy.zza, and then recycles the reply.
 */
package com.google.sdk.android.gms.internal.ads;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import com.google.sdk.android.gms.dynamic.IObjectWrapper;

public final class zzaiv
  extends zzhw
  implements zzaix
{
  zzaiv(IBinder binder)
  {
    super(binder, "com.google.sdk.android.gms.ads.internal.formats.client.IShouldDelayBannerRenderingListener");
  }
  
  @Override
  public final boolean zzb(IObjectWrapper wrapper)
    throws RemoteException
  {
    Parcel data = zza();
    zzhy.zzf(data, wrapper);
    Parcel reply = zzbi(2, data);
    boolean result = zzhy.zza(reply);
    // The reply is recycled only after the boolean is read, and it must not be used after this
    // point.
    reply.recycle();
    return result;
  }
}
