/*
 * Receiving side of the unified native ad listener. zzb gives null for a null binder, a local
 * zzaiu when one exists, and otherwise a zzais proxy. zzbA turns code 1 into a zze call.
 */
package com.google.sdk.android.gms.internal.ads;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public abstract class zzait
  extends zzhx
  implements zzaiu
{
  public zzait()
  {
    super("com.google.sdk.android.gms.ads.internal.formats.client.IOnUnifiedNativeAdLoadedListener");
  }
  
  public static zzaiu zzb(IBinder binder)
  {
    if (binder == null) {
      return null;
    }
    IInterface localInterface = binder.queryLocalInterface("com.google.sdk.android.gms.ads.internal.formats.client.IOnUnifiedNativeAdLoadedListener");
    if ((localInterface instanceof zzaiu)) {
      return (zzaiu)localInterface;
    }
    return new zzais(binder);
  }
  
  @Override
  protected final boolean zzbA(int code, Parcel data, Parcel reply, int flags)
    throws RemoteException
  {
    if (code == 1)
    {
      IBinder adBinder = data.readStrongBinder();
      zzajd ad;
      // A null binder in the parcel reaches zze as a null ad, so implementations must accept null.
      if (adBinder == null)
      {
        ad = null;
      }
      else
      {
        IInterface localInterface = adBinder.queryLocalInterface("com.google.sdk.android.gms.ads.internal.formats.client.IUnifiedNativeAd");
        if ((localInterface instanceof zzajd)) {
          ad = (zzajd)localInterface;
        } else {
          ad = new zzajb(adBinder);
        }
      }
      zze(ad);
      reply.writeNoException();
      return true;
    }
    return false;
  }
}
