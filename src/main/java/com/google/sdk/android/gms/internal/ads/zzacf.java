/*
 * Receiving side of the response-info interface. zzb gives null for a null binder, the local zzacg
 * when queryLocalInterface returns one, and a zzace proxy otherwise. zzbA maps codes 1 and 2 to
 * the two string getters and code 3 to the list getter, writing the no-exception marker before
 * each result.
 */
package com.google.sdk.android.gms.internal.ads;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.List;

public abstract class zzacf extends zzhx implements zzacg {
    public zzacf() {
        super("com.google.sdk.android.gms.ads.internal.client.IResponseInfo");
    }

    public static zzacg zzb(IBinder binder) {
        if (binder == null) {
            return null;
        }
        IInterface localInterface = binder.queryLocalInterface("com.google.sdk.android.gms.ads.internal.client.IResponseInfo");
        return localInterface instanceof zzacg
                ? (zzacg) localInterface
                : new zzace(binder);
    }

    @Override
    protected final boolean zzbA(int code, Parcel in, Parcel out, int flags) throws RemoteException {
        if (code == 1) {
            String result = zze();
            out.writeNoException();
            out.writeString(result);
            return true;
        }
        if (code == 2) {
            String result = zzf();
            out.writeNoException();
            out.writeString(result);
            return true;
        }
        // Any code other than 1, 2 or 3 returns false here, so the list branch below runs only for
        // code 3.
        if (code != 3) {
            return false;
        }
        List<zzzb> list = zzg();
        out.writeNoException();
        // The list is written as a typed list so zzace can rebuild it with zzzb.CREATOR; a null
        // list is written, and read back, as null.
        out.writeTypedList(list);
        return true;
    }
}
