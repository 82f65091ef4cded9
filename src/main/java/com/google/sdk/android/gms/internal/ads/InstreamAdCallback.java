/*
 * Binder callback that tells a caller whether an in-stream ad loaded or failed with an int code.
 */
package com.google.sdk.android.gms.internal.ads;

import android.os.IInterface;
import android.os.RemoteException;

public interface InstreamAdCallback extends IInterface {
    void onAdError(int i) throws RemoteException;

    void onAdLoaded() throws RemoteException;
}
