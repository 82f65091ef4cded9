/*
 * Wraps a remote mute reason as the public MuteThisAdReason, fetching its description once in the
 * constructor and caching it.
 */
package com.google.sdk.android.gms.internal.ads;

import android.os.RemoteException;

import com.google.sdk.android.gms.ads.MuteThisAdReason;

public final class zzabu implements MuteThisAdReason {
    private final zzabt zzb;
    private final String zza;

    public zzabu(zzabt remoteReason) {
        this.zzb = remoteReason;
        String str = null;
        try {
            // If the remote call throws, the error is logged and the description stays null, so
            // getDescription and toString then return null.
            str = remoteReason.zze();
        } catch (RemoteException e) {
            zzbbk.zzg("", e);
        }
        this.zza = str;
    }

    @Override
    public final String getDescription() {
        return this.zza;
    }

    @Override
    public final String toString() {
        return this.zza;
    }

    /**
     * Returns the remote object passed to the constructor.
     */
    public final zzabt zza() {
        return this.zzb;
    }
}
