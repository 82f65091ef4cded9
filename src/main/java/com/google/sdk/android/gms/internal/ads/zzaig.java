/*
 * Receiving side of the content ad listener. Subclasses implement zze, and zzbA unpacks incoming
 * code 1 into that call. zzb turns an IBinder into a zzaih: it prefers the object in this process
 * and falls back to a zzaif proxy.
 */
package com.google.sdk.android.gms.internal.ads;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public abstract class zzaig
  extends zzhx
  implements zzaih
{
  public static zzaih zzb(IBinder binder)
  {
    // A null binder gives null instead of a proxy, so callers must check the result.
    if (binder == null) {
      return null;
    }
    IInterface localInterface = binder.queryLocalInterface("com.google.sdk.android.gms.ads.internal.formats.client.IOnContentAdLoadedListener");
    // A local match is cast and returned directly, so calls stay in-process without parceling.
    if ((localInterface instanceof zzaih)) {
      return (zzaih)localInterface;
    }
    return new zzaif(binder);
  }
  
  protected zzaig()
  {
    super("com.google.sdk.android.gms.ads.internal.formats.client.IOnContentAdLoadedListener");
  }
  
  /**
   * Handles only transaction code 1, the ad that zzaif sends; any other code returns false,
   * meaning not handled.
   */
  @Override
  protected final boolean zzbA(int code, Parcel data, Parcel reply, int flags)
    throws RemoteException
  {
    if (code == 1)
    {
      IBinder adBinder = data.readStrongBinder();
      zzahx ad;
      // A null binder in the parcel reaches zze as a null ad, so implementations must accept null.
      if (adBinder == null)
      {
        ad = null;
      }
      else
      {
        IInterface localInterface = adBinder.queryLocalInterface("com.google.sdk.android.gms.ads.internal.formats.client.INativeContentAd");
        if ((localInterface instanceof zzahx)) {
          ad = (zzahx)localInterface;
        } else {
          ad = new zzahw(adBinder);
        }
      }
      zze(ad);
      // The no-exception marker goes into the reply before returning true.
      reply.writeNoException();
      return true;
    }
    return false;
  }
}
