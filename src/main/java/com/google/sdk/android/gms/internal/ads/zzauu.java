/*
 * Receiving-side class for the IPlayStorePurchaseListener interface, whose zzb turns a raw binder
 * into a zzauv.
 */
package com.google.sdk.android.gms.internal.ads;

import android.os.IBinder;
import android.os.IInterface;

public final class zzauu extends zzhx implements zzauv {
    /**
     * Returns null for a null binder, the local object when one is registered in this process
     * under the descriptor, and otherwise a new zzaut proxy.
     */
    public static zzauv zzb(IBinder binder) {
        if (binder == null) {
            return null;
        }
        IInterface localInterface = binder.queryLocalInterface("com.google.sdk.android.gms.ads.internal.purchase.client.IPlayStorePurchaseListener");
        if (localInterface instanceof zzauv) {
            return (zzauv) localInterface;
        }
        return new zzaut(binder);
    }

    protected zzauu() {
        super(null);
    }
}
