/*
 * Receiving side of the publisher ad view listener. zzb gives null for a null binder, a local
 * zzair when one is registered, and otherwise a zzaip proxy.
 */
package com.google.sdk.android.gms.internal.ads;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.google.sdk.android.gms.dynamic.IObjectWrapper;

public abstract class zzaiq
  extends zzhx
  implements zzair
{
  public zzaiq()
  {
    super("com.google.sdk.android.gms.ads.internal.formats.client.IOnPublisherAdViewLoadedListener");
  }
  
  public static zzair zzb(IBinder binder)
  {
    if (binder == null) {
      return null;
    }
    IInterface localInterface = binder.queryLocalInterface("com.google.sdk.android.gms.ads.internal.formats.client.IOnPublisherAdViewLoadedListener");
    if ((localInterface instanceof zzair)) {
      return (zzair)localInterface;
    }
    return new zzaip(binder);
  }
  
  @Override
  protected final boolean zzbA(int code, Parcel data, Parcel reply, int flags)
    throws RemoteException
  {
    if (code == 1)
    {
      // Both arguments are read as strong binders in the order zzaip wrote them, and zzaat.zzac
      // and IObjectWrapper.Stub.asInterface turn each one into its interface.
      zze(zzaat.zzac(data.readStrongBinder()), IObjectWrapper.Stub.asInterface(data.readStrongBinder()));
      reply.writeNoException();
      return true;
    }
    return false;
  }
}
