/*
 * Client proxy for the mute listener: zze sends code 1, carrying no arguments of its own, which
 * zzabo's zzbA maps back to zze on the receiving side.
 */
package com.google.sdk.android.gms.internal.ads;

import android.os.IBinder;
import android.os.RemoteException;

public final class zzabn extends zzhw implements zzabp {
    zzabn(IBinder binder) {
        super(binder, "com.google.sdk.android.gms.ads.internal.client.IMuteThisAdListener");
    }

    @Override
    public final void zze() throws RemoteException {
        zzbj(1, zza());
    }
}
