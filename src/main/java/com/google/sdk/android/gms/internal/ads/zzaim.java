/*
 * Receiving side of the custom-template ad listener. zzb turns an IBinder into a zzain: it uses
 * the local object when there is one, and otherwise a zzail proxy. zzbA turns code 1 into a zze
 * call with the decoded ad.
 */
package com.google.sdk.android.gms.internal.ads;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public abstract class zzaim
  extends zzhx
  implements zzain
{
  public zzaim()
  {
    super("com.google.sdk.android.gms.ads.internal.formats.client.IOnCustomTemplateAdLoadedListener");
  }
  
  public static zzain zzb(IBinder binder)
  {
    // A null binder gives null, so callers must check the result.
    if (binder == null) {
      return null;
    }
    IInterface localInterface = binder.queryLocalInterface("com.google.sdk.android.gms.ads.internal.formats.client.IOnCustomTemplateAdLoadedListener");
    if ((localInterface instanceof zzain)) {
      return (zzain)localInterface;
    }
    return new zzail(binder);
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
      zze(ad);
      reply.writeNoException();
      return true;
    }
    return false;
  }
}
