/*
 * Receiving side of InstreamAdCallback, registered under its descriptor; dispatchTransaction
 * accepts codes 1 and 2 and returns false for any other code.
 */
package com.google.sdk.android.gms.internal.ads;

import android.os.Parcel;
import android.os.RemoteException;

public abstract class InstreamAdCallbackStub extends BinderStub implements InstreamAdCallback {
    public InstreamAdCallbackStub() {
        super("com.google.sdk.android.gms.ads.internal.instream.client.IInstreamAdCallback");
    }

    @Override
    protected final boolean dispatchTransaction(int i, Parcel parcel, Parcel parcel2, int i2) throws RemoteException {
        // Known transactions are acknowledged without being forwarded.
        switch (i) {
            case 1:
                break;
            case 2:
                // Reads the int written by InstreamAdCallbackProxy.onAdError, so the parcel is
                // consumed in the layout the sender used.
                parcel.readInt();
                break;
            default:
                return false;
        }
        parcel2.writeNoException();
        return true;
    }
}
