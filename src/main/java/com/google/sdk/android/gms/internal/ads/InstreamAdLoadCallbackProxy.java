/*
 * Proxy that delivers in-stream ad load outcomes to a remote InstreamAdLoadCallback as
 * transactOneway calls, using code 1 for success, 2 for an int failure and 3 for an AdError2.
 */
package com.google.sdk.android.gms.internal.ads;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

public final class InstreamAdLoadCallbackProxy extends BinderProxy implements InstreamAdLoadCallback {
    InstreamAdLoadCallbackProxy(IBinder iBinder) {
        super(iBinder, "com.google.sdk.android.gms.ads.internal.instream.client.IInstreamAdLoadCallback");
    }

    @Override
    public final void onInstreamAdLoaded(InstreamAd instreamAd) throws RemoteException {
        Parcel obtainParcel = obtainParcel();
        // The loaded ad is sent as an interface, so the receiver gets an object it can call, not a
        // data copy.
        ParcelHelper.writeInterface(obtainParcel, instreamAd);
        transactOneway(1, obtainParcel);
    }

    @Override
    public final void onInstreamAdLoadFailed(int i) throws RemoteException {
        Parcel obtainParcel = obtainParcel();
        obtainParcel.writeInt(i);
        // Code 2 carries only the int failure code.
        transactOneway(2, obtainParcel);
    }

    @Override
    public final void onInstreamAdLoadError(AdError2 adError2) throws RemoteException {
        Parcel obtainParcel = obtainParcel();
        // The error is flattened with ParcelHelper.writeParcelable, so the receiver has to read it
        // back with AdError2's creator.
        ParcelHelper.writeParcelable(obtainParcel, adError2);
        transactOneway(3, obtainParcel);
    }
}
