/*
 * Receiving side of the unconfirmed-click listener, which dispatches incoming codes to zze or zzf.
 */
package com.google.sdk.android.gms.internal.ads;

import android.os.Parcel;
import android.os.RemoteException;

public abstract class zzaiz
  extends zzhx
  implements zzaja
{
  public zzaiz()
  {
    super("com.google.sdk.android.gms.ads.internal.formats.client.IUnconfirmedClickListener");
  }
  
  @Override
  protected final boolean zzbA(int code, Parcel data, Parcel reply, int flags)
    throws RemoteException
  {
    // Code 1 reads one string for zze and code 2 calls zzf. Any other code returns false before
    // anything is written to the reply.
    if (code != 1)
    {
      if (code != 2) {
        return false;
      }
      zzf();
    }
    else
    {
      zze(data.readString());
    }
    reply.writeNoException();
    return true;
  }
}
