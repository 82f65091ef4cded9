/*
 * Receiving side of InitializationCallback: dispatchTransaction decodes code 1 into
 * onStatusesReported and rejects every other code. asInterface returns a local implementation when
 * the binder has one, and otherwise wraps the binder in InitializationCallbackProxy.
 */
package com.google.sdk.android.gms.internal.ads;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public abstract class InitializationCallbackStub extends BinderStub implements InitializationCallback {
    public InitializationCallbackStub() {
        super("com.google.sdk.android.gms.ads.internal.initialization.IInitializationCallback");
    }

    /**
     * A null binder gives null; an object registered locally under the descriptor is returned
     * without any parceling.
     */
    public static InitializationCallback asInterface(IBinder iBinder) {
        if (iBinder == null) {
            return null;
        }
        IInterface queryLocalInterface = iBinder.queryLocalInterface("com.google.sdk.android.gms.ads.internal.initialization.IInitializationCallback");
        if (queryLocalInterface instanceof InitializationCallback) {
            return (InitializationCallback) queryLocalInterface;
        }
        return new InitializationCallbackProxy(iBinder);
    }

    @Override
    protected final boolean dispatchTransaction(int i, Parcel parcel, Parcel parcel2, int i2) throws RemoteException {
        if (i != 1) {
            return false;
        }
        // createTypedArrayList reverses writeTypedList and returns null when the sender wrote a
        // null list.
        onStatusesReported(parcel.createTypedArrayList(AdapterStatus2.CREATOR));
        parcel2.writeNoException();
        return true;
    }
}
