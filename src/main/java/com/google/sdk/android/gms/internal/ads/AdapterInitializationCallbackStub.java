/*
 * Receiving side of the adapter initialization callback: subclasses implement the two callback
 * methods, and dispatchTransaction decodes incoming transaction codes into calls on them.
 * asInterface turns a binder into the callback, preferring an implementation in the same process
 * over a proxy.
 */
package com.google.sdk.android.gms.internal.ads;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public abstract class AdapterInitializationCallbackStub extends BinderStub implements AdapterInitializationCallback {
    public AdapterInitializationCallbackStub() {
        super("com.google.sdk.android.gms.ads.internal.initialization.IAdapterInitializationCallback");
    }

    /**
     * A null binder gives null; an object registered locally under the descriptor is returned as
     * is, and any other binder is wrapped in AdapterInitializationCallbackProxy.
     */
    public static AdapterInitializationCallback asInterface(IBinder iBinder) {
        if (iBinder == null) {
            return null;
        }
        IInterface queryLocalInterface = iBinder.queryLocalInterface("com.google.sdk.android.gms.ads.internal.initialization.IAdapterInitializationCallback");
        if (queryLocalInterface instanceof AdapterInitializationCallback) {
            return (AdapterInitializationCallback) queryLocalInterface;
        }
        return new AdapterInitializationCallbackProxy(iBinder);
    }

    @Override
    protected final boolean dispatchTransaction(int i, Parcel parcel, Parcel parcel2, int i2) throws RemoteException {
        switch (i) {
            case 2:
                onAdapterInitialized();
                break;
            case 3:
                onAdapterError(parcel.readString());
                break;
            // Any code other than 2 or 3 returns false and leaves the reply untouched.
            default:
                return false;
        }
        // Reached only after a handled callback returns normally; if the callback throws, this
        // marker is skipped.
        parcel2.writeNoException();
        return true;
    }
}
