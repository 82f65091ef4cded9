/*
 * Client proxy bound to the IPlayStorePurchaseListener descriptor that declares no calls of its
 * own.
 */
package com.google.sdk.android.gms.internal.ads;

import android.os.IBinder;

public final class zzaut extends zzhw implements zzauv {
    zzaut(IBinder binder) {
        super(binder, "com.google.sdk.android.gms.ads.internal.purchase.client.IPlayStorePurchaseListener");
    }
}
