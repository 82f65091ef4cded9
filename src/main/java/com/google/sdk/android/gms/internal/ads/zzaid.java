/*
 * Receiving side of the app-install ad listener. Subclasses implement zze, and zzbA unpacks
 * incoming transaction code 1 into that call. zzb turns an IBinder into a zzaie: it uses the
 * object in this process when there is one, and otherwise builds a zzaic proxy.
 */
package com.google.sdk.android.gms.internal.ads;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public abstract class zzaid
  extends zzhx
  implements zzaie
{
  public static zzaie zzb(IBinder binder)
  {
    // A null binder gives null rather than a proxy, so callers must check the result.
    if (binder == null) {
      return null;
    }
    IInterface localInterface = binder.queryLocalInterface("com.google.sdk.android.gms.ads.internal.formats.client.IOnAppInstallAdLoadedListener");
    // queryLocalInterface returns an object only when one in this process was registered under
    // this descriptor, which skips the parcel round trip.
    if ((localInterface instanceof zzaie)) {
      return (zzaie)localInterface;
    }
    return new zzaic(binder);
  }
  
  protected zzaid()
  {
    super("com.google.sdk.android.gms.ads.internal.formats.client.IOnAppInstallAdLoadedListener");
  }
  
  /**
   * Handles only transaction code 1, the ad that zzaic sends; any other code returns false,
   * meaning not handled.
   */
  @Override
  protected final boolean zzbA(int code, Parcel data, Parcel reply, int flags)
    throws RemoteException
  {
    if (code == 1)
    {
      IBinder adBinder = data.readStrongBinder();
      zzahv ad;
      // A null binder in the parcel reaches zze as a null ad, so implementations must accept null.
      if (adBinder == null)
      {
        ad = null;
      }
      else
      {
        IInterface localInterface = adBinder.queryLocalInterface("com.google.sdk.android.gms.ads.internal.formats.client.INativeAppInstallAd");
        if ((localInterface instanceof zzahv)) {
          ad = (zzahv)localInterface;
        } else {
          ad = new zzaht(adBinder);
        }
      }
      zze(ad);
      // The no-exception marker is written before returning true, so the caller sees the call as
      // completed.
      reply.writeNoException();
      return true;
    }
    return false;
  }
}
