/*
 * Binder callback for an in-stream ad request: it receives the loaded InstreamAd, an int failure
 * code, or an AdError2 that describes the failure.
 */
package com.google.sdk.android.gms.internal.ads;

import android.os.IInterface;
import android.os.RemoteException;

public interface InstreamAdLoadCallback extends IInterface {
    void onInstreamAdLoadError(AdError2 adError2) throws RemoteException;

    void onInstreamAdLoadFailed(int i) throws RemoteException;

    void onInstreamAdLoaded(InstreamAd instreamAd) throws RemoteException;
}
