/*
 * Binder callback that delivers a list of adapter initialization statuses in a single call.
 */
package com.google.sdk.android.gms.internal.ads;

import android.os.IInterface;
import android.os.RemoteException;

import java.util.List;

public interface InitializationCallback extends IInterface {
    void onStatusesReported(List<AdapterStatus2> list) throws RemoteException;
}
