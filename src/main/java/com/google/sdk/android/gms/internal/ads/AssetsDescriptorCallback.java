/*
 * Binder callback that receives the file descriptor from which the asset cache's response is later
 * read.
 */
package com.google.sdk.android.gms.internal.ads;

import android.os.IInterface;
import android.os.ParcelFileDescriptor;
import android.os.RemoteException;

public interface AssetsDescriptorCallback extends IInterface {
    void onDescriptorReady(ParcelFileDescriptor fileDescriptor) throws RemoteException;
}
