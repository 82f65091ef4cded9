package removal;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.iap.IAPInfo;

/**
 * Helpers of the removal screens.
 */
public final class RemovalHelper {
    private RemovalHelper() {
    }

    /** The "try premium" tip is offered only where in-app purchase is on and nothing is subscribed. */
    public static boolean isPremiumTipEnabled() {
        return IAPInfo.getInstance().isIapEnabled() && !IAPInfo.getInstance().isSubscribed();
    }
}
