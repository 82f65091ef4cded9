/*
 * Receiving side of the banner-rendering listener. zzc turns an IBinder into a zzaix, and zzbA
 * answers code 2 with the boolean returned by zzb.
 */
package com.google.sdk.android.gms.internal.ads;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.google.sdk.android.gms.dynamic.IObjectWrapper;

public abstract class zzaiw
  extends zzhx
  implements zzaix
{
  public zzaiw()
  {
    super("com.google.sdk.android.gms.ads.internal.formats.client.IShouldDelayBannerRenderingListener");
  }
  
  public static zzaix zzc(IBinder binder)
  {
    // There is no null check here, so callers must pass a non-null binder: this call dereferences
    // it.
    IInterface localInterface = binder.queryLocalInterface("com.google.sdk.android.gms.ads.internal.formats.client.IShouldDelayBannerRenderingListener");
    if ((localInterface instanceof zzaix)) {
      return (zzaix)localInterface;
    }
    return new zzaiv(binder);
  }
  
  @Override
  protected final boolean zzbA(int code, Parcel data, Parcel reply, int flags)
    throws RemoteException
  {
    // Only code 2 is handled, matching zzaiv.zzb. The result is written after the no-exception
    // marker.
    if (code == 2)
    {
      boolean result = zzb(IObjectWrapper.Stub.asInterface(data.readStrongBinder()));
      reply.writeNoException();
      zzhy.zzb(reply, result);
      return true;
    }
    return false;
  }
}
