/*
 * Binder callback contract through which one adapter reports either that its initialization
 * finished or that it failed with a message.
 */
package com.google.sdk.android.gms.internal.ads;

import android.os.IInterface;
import android.os.RemoteException;

public interface AdapterInitializationCallback extends IInterface {
    void onAdapterError(String str) throws RemoteException;

    void onAdapterInitialized() throws RemoteException;
}
