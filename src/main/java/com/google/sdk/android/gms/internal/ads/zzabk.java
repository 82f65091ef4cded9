/*
 * Serves incoming calls on the interface named in the constructor, turning each numeric code into
 * a call on one of the abstract zzabl methods that a subclass supplies. zzbA reads the arguments
 * from in, in the order the caller wrote them, and runs the method. It then writes a no-exception
 * marker to out, followed by any result, so a caller must read the reply in that same order. Codes
 * 1 to 16 are handled; any other code returns false and touches neither parcel.
 */
package com.google.sdk.android.gms.internal.ads;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.google.sdk.android.gms.dynamic.IObjectWrapper;

import java.util.List;

public abstract class zzabk extends zzhx implements zzabl {

    public zzabk() {
        // Codes in zzbA only make sense to callers that use this same descriptor string.
        super("com.google.sdk.android.gms.ads.internal.client.IMobileAdsSettingManager");
    }

    @Override
    protected final boolean zzbA(int code, Parcel in, Parcel out, int flags) throws RemoteException {
        switch (code) {
            case 1:
                zze();
                out.writeNoException();
                return true;
            case 2:
                zzf(in.readFloat());
                out.writeNoException();
                return true;
            case 3:
                zzg(in.readString());
                out.writeNoException();
                return true;
            case 4:
                zzh(zzhy.zza(in));
                out.writeNoException();
                return true;
            case 5:
                // Cases 5 and 6 read the same two values in opposite orders: binder then string
                // for 5, string then binder for 6. Swapping a read here would misparse the parcel.
                zzi(IObjectWrapper.Stub.asInterface(in.readStrongBinder()), in.readString());
                out.writeNoException();
                return true;
            case 6:
                zzj(in.readString(), IObjectWrapper.Stub.asInterface(in.readStrongBinder()));
                out.writeNoException();
                return true;
            case 7:
                // The result is written only after writeNoException, so the caller reads the
                // marker first and the float second.
                float floatResult = zzk();
                out.writeNoException();
                out.writeFloat(floatResult);
                return true;
            case 8:
                boolean booleanResult = zzl();
                out.writeNoException();
                zzhy.zzb(out, booleanResult);
                return true;
            case 9:
                String stringResult = zzm();
                out.writeNoException();
                out.writeString(stringResult);
                return true;
            case 10:
                zzn(in.readString());
                out.writeNoException();
                return true;
            case 11:
                // Cases 11 and 12 turn the incoming binder into the types zzo and zzp expect,
                // through zzaqa.zzg and zzamp.zzc.
                zzo(zzaqa.zzg(in.readStrongBinder()));
                out.writeNoException();
                return true;
            case 12:
                zzp(zzamp.zzc(in.readStrongBinder()));
                out.writeNoException();
                return true;
            case 13:
                List<zzamj> list = zzq();
                out.writeNoException();
                // The list is written as a typed list, so a null list from zzq reaches the reader
                // as null.
                out.writeTypedList(list);
                return true;
            case 14:
                zzr(zzhy.zzc(in, zzads.CREATOR));
                out.writeNoException();
                return true;
            case 15:
                zzs();
                out.writeNoException();
                return true;
            case 16:
                // A null binder gives a null listener. If queryLocalInterface returns an object
                // that is a zzabx, that object is used directly. Otherwise the binder is wrapped
                // in a zzabv proxy that forwards zze across it.
                IBinder binder = in.readStrongBinder();
                zzabx listener;
                if (binder == null) {
                    listener = null;
                } else {
                    IInterface localInterface = binder.queryLocalInterface("com.google.sdk.android.gms.ads.internal.client.IOnAdInspectorClosedListener");
                    if (localInterface instanceof zzabx) {
                        listener = (zzabx) localInterface;
                    } else {
                        listener = new zzabv(binder);
                    }
                }
                zzt(listener);
                out.writeNoException();
                return true;
            // Unknown codes return false without writing a reply.
            default:
                return false;
        }
    }
}
