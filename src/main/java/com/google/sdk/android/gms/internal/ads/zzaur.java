/*
 * Receiving-side class for the IInAppPurchaseListener interface, whose zzb turns a raw binder into
 * a zzaus.
 */
package com.google.sdk.android.gms.internal.ads;

import android.os.IBinder;
import android.os.IInterface;

public final class zzaur extends zzhx implements zzaus {
    /**
     * Returns null for a null binder, the local object when one is registered in this process
     * under the descriptor, and otherwise a new zzauq proxy.
     */
    public static zzaus zzb(IBinder binder) {
        if (binder == null) {
            return null;
        }
        IInterface localInterface = binder.queryLocalInterface("com.google.sdk.android.gms.ads.internal.purchase.client.IInAppPurchaseListener");
        if (localInterface instanceof zzaus) {
            return (zzaus) localInterface;
        }
        return new zzauq(binder);
    }

    protected zzaur() {
        super(null);
    }
}
