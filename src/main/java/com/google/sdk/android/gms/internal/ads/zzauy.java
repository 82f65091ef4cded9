/*
 * Callback interface with two calls: zze delivers a list of Uris and zzf delivers a single string.
 */
package com.google.sdk.android.gms.internal.ads;

import android.net.Uri;
import android.os.IInterface;
import android.os.RemoteException;

import java.util.List;

public interface zzauy extends IInterface {
    void zzf(String value) throws RemoteException;

    void zze(List<Uri> list) throws RemoteException;
}
