/*
 * Client proxy for the app-install ad listener. zze puts the ad into the parcel from zza and
 * passes it to zzbj with code 1, the only code zzaid.zzbA accepts.
 */
package com.google.sdk.android.gms.internal.ads;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

public final class zzaic
  extends zzhw
  implements zzaie
{
  zzaic(IBinder binder)
  {
    super(binder, "com.google.sdk.android.gms.ads.internal.formats.client.IOnAppInstallAdLoadedListener");
  }
  
  @Override
  public final void zze(zzahv ad)
    throws RemoteException
  {
    Parcel data = zza();
    zzhy.zzf(data, ad);
    zzbj(1, data);
  }
}
