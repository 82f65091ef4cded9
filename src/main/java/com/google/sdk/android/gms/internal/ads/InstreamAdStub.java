/*
 * Server side of InstreamAd: dispatchTransaction reads the arguments for codes 3 to 7 from the
 * incoming parcel, calls the matching abstract method and writes any result to the reply. Each
 * reply starts with the no-exception marker, and the getter results follow it, which is the order
 * a reader of the reply checks.
 */
package com.google.sdk.android.gms.internal.ads;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.google.sdk.android.gms.dynamic.IObjectWrapper;

public abstract class InstreamAdStub extends BinderStub implements InstreamAd {
    public InstreamAdStub() {
        super("com.google.sdk.android.gms.ads.internal.instream.client.IInstreamAd");
    }

    @Override
    protected final boolean dispatchTransaction(int i, Parcel parcel, Parcel parcel2, int i2) throws RemoteException {
        InstreamAdCallback instreamAdCallbackProxy;
        switch (i) {
            case 3:
                VideoController adView = getAdView();
                // The status goes first so that the caller sees success before it reads the
                // interface that follows.
                parcel2.writeNoException();
                ParcelHelper.writeInterface(parcel2, adView);
                return true;
            case 4:
                destroyAd();
                parcel2.writeNoException();
                return true;
            case 5:
                // Arguments are read in the order the caller wrote them: first the view wrapper
                // binder, then the callback binder.
                IObjectWrapper asInterface = IObjectWrapper.Stub.asInterface(parcel.readStrongBinder());
                IBinder readStrongBinder = parcel.readStrongBinder();
                // A null callback binder reaches loadAd as null; otherwise a local callback is
                // used directly and a remote one is wrapped in InstreamAdCallbackProxy.
                if (readStrongBinder == null) {
                    instreamAdCallbackProxy = null;
                } else {
                    IInterface queryLocalInterface = readStrongBinder.queryLocalInterface("com.google.sdk.android.gms.ads.internal.instream.client.IInstreamAdCallback");
                    if (queryLocalInterface instanceof InstreamAdCallback) {
                        instreamAdCallbackProxy = (InstreamAdCallback) queryLocalInterface;
                    } else {
                        instreamAdCallbackProxy = new InstreamAdCallbackProxy(readStrongBinder);
                    }
                }
                loadAd(asInterface, instreamAdCallbackProxy);
                parcel2.writeNoException();
                return true;
            case 6:
                // Reads one wrapper binder; unlike code 5, no callback follows it.
                attachView(IObjectWrapper.Stub.asInterface(parcel.readStrongBinder()));
                parcel2.writeNoException();
                return true;
            case 7:
                VideoController2 videoController = getVideoController();
                parcel2.writeNoException();
                ParcelHelper.writeInterface(parcel2, videoController);
                return true;
            // Codes outside 3 to 7 return false without writing a reply.
            default:
                return false;
        }
    }
}
