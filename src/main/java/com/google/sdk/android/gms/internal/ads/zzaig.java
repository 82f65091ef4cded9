package com.google.sdk.android.gms.internal.ads;

import android.os.IBinder;
import android.os.IInterface;

public abstract class zzaig
  extends zzhx
  implements zzaih
{
  /**
   * Returns null for a null binder. Returns the in-process listener when one is registered under
   * this descriptor, otherwise a proxy.
   */
  public static zzaih zzb(IBinder binder)
  {
    if (binder == null) {
      return null;
    }
    IInterface localInterface = binder.queryLocalInterface("com.google.sdk.android.gms.ads.internal.formats.client.IOnContentAdLoadedListener");
    if ((localInterface instanceof zzaih)) {
      return (zzaih)localInterface;
    }
    return new zzaif(binder);
  }
  
  protected zzaig()
  {
    super("com.google.sdk.android.gms.ads.internal.formats.client.IOnContentAdLoadedListener");
  }
}
