/*
 * Binder interface with no methods of its own, which zzaut and zzauu bind to the
 * IPlayStorePurchaseListener descriptor.
 */
package com.google.sdk.android.gms.internal.ads;

import android.os.IInterface;

public interface zzauv extends IInterface {
}
