/*
 * Client-side binder proxy for the HTTP assets cache service; it exposes one call that sends a
 * request together with a callback for the reply.
 */
package com.google.sdk.android.gms.internal.ads;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public final class HttpAssetsCacheServiceProxy extends BinderProxy implements IInterface {
    HttpAssetsCacheServiceProxy(IBinder iBinder) {
        super(iBinder, "com.google.sdk.android.gms.ads.internal.httpcache.IHttpAssetsCacheService");
    }

    public final void requestAssets(HttpAssetsRequest httpAssetsRequest, AssetsDescriptorCallback assetsDescriptorCallback) throws RemoteException {
        Parcel obtainParcel = obtainParcel();
        // The request parcelable is written first and the callback binder second; the service has
        // to read them in this order.
        ParcelHelper.writeParcelable(obtainParcel, httpAssetsRequest);
        ParcelHelper.writeInterface(obtainParcel, assetsDescriptorCallback);
        // Sent as code 2 through transact, not transactOneway; the response arrives later through
        // the callback.
        transact(2, obtainParcel);
    }
}
