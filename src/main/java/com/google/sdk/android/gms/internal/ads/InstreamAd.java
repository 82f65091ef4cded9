/*
 * Binder contract for an in-stream ad: loading it with a callback, attaching a view, getting its
 * controllers and destroying it. InstreamAdStub maps these calls to transaction codes 3 to 7.
 */
package com.google.sdk.android.gms.internal.ads;

import android.os.IInterface;
import android.os.RemoteException;

import com.google.sdk.android.gms.dynamic.IObjectWrapper;

public interface InstreamAd extends IInterface {
    void attachView(IObjectWrapper iObjectWrapper) throws RemoteException;

    void destroyAd() throws RemoteException;

    VideoController getAdView() throws RemoteException;

    VideoController2 getVideoController() throws RemoteException;

    void loadAd(IObjectWrapper iObjectWrapper, InstreamAdCallback instreamAdCallback) throws RemoteException;
}
