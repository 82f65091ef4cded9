/*
 * Client proxy bound to the IInAppPurchaseListener descriptor that declares no calls of its own.
 */
package com.google.sdk.android.gms.internal.ads;

import android.os.IBinder;

public final class zzauq extends zzhw implements zzaus {
    zzauq(IBinder binder) {
        super(binder, "com.google.sdk.android.gms.ads.internal.purchase.client.IInAppPurchaseListener");
    }
}
