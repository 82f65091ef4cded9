/*
 * Receiving side of the custom-click listener. zzb turns an IBinder into a zzaik: null gives null,
 * a local object is used directly, and anything else gets a zzaii proxy. zzbA turns code 1 into a
 * zze call.
 */
package com.google.sdk.android.gms.internal.ads;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public abstract class zzaij
  extends zzhx
  implements zzaik
{
  public zzaij()
  {
    super("com.google.sdk.android.gms.ads.internal.formats.client.IOnCustomClickListener");
  }
  
  public static zzaik zzb(IBinder binder)
  {
    if (binder == null) {
      return null;
    }
    IInterface localInterface = binder.queryLocalInterface("com.google.sdk.android.gms.ads.internal.formats.client.IOnCustomClickListener");
    if ((localInterface instanceof zzaik)) {
      return (zzaik)localInterface;
    }
    return new zzaii(binder);
  }
  
  @Override
  protected final boolean zzbA(int code, Parcel data, Parcel reply, int flags)
    throws RemoteException
  {
    if (code == 1)
    {
      IBinder adBinder = data.readStrongBinder();
      zzaia ad;
      if (adBinder == null)
      {
        ad = null;
      }
      else
      {
        IInterface localInterface = adBinder.queryLocalInterface("com.google.sdk.android.gms.ads.internal.formats.client.INativeCustomTemplateAd");
        if ((localInterface instanceof zzaia)) {
          ad = (zzaia)localInterface;
        } else {
          ad = new zzahy(adBinder);
        }
      }
      // The ad binder is read before the string, matching the order in zzaii.zze. If the order
      // were swapped, the string would be read from the wrong position.
      zze(ad, data.readString());
      reply.writeNoException();
      return true;
    }
    return false;
  }
}
