/*
 * A single callback carried as code 1, whose argument may be null, as the annotation shows.
 */
package com.google.sdk.android.gms.internal.ads;

import android.os.IInterface;
import android.os.RemoteException;

import javax.annotation.Nullable;

public interface zzabx extends IInterface {
    void zze(@Nullable zzym value) throws RemoteException;
}
