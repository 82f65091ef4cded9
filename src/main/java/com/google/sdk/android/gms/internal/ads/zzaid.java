package com.google.sdk.android.gms.internal.ads;

import android.os.IBinder;
import android.os.IInterface;

public abstract class zzaid
  extends zzhx
  implements zzaie
{
  /**
   * Returns null for a null binder. Returns the in-process listener when one is registered under
   * this descriptor, otherwise a proxy.
   */
  public static zzaie zzb(IBinder binder)
  {
    if (binder == null) {
      return null;
    }
    IInterface localInterface = binder.queryLocalInterface("com.google.sdk.android.gms.ads.internal.formats.client.IOnAppInstallAdLoadedListener");
    if ((localInterface instanceof zzaie)) {
      return (zzaie)localInterface;
    }
    return new zzaic(binder);
  }
  
  protected zzaid()
  {
    super("com.google.sdk.android.gms.ads.internal.formats.client.IOnAppInstallAdLoadedListener");
  }
}
