/*
 * Adds one step to OnlineCallback for the end-consult path: after the usual success or error
 * handling, pendingIntent is cleared and the status is reloaded through updateOnlineStatusUI.
 */
package veltavo.perfect.sweet.makeup.camera.virtual.makeover.videoconsultation;

import com.torletro.beautycircle.utility.doserver.DoNetworkBA;

public class ReceiveCallCallback extends BAChatMenuActivity.OnlineCallback {
    public final BAChatMenuActivity outer;

    public ReceiveCallCallback(BAChatMenuActivity main) {
        // OnlineCallback is an inner class, so its constructor needs the enclosing activity, which
        // main.super() supplies.
        main.super();
        outer = main;
    }

    @Override
    public void onOnlineSuccess(DoNetworkBA.OnlineResult result) {
        super.onOnlineSuccess(result);
        BAChatMenuActivity.setPendingIntent(outer, null);
        BAChatMenuActivity.refreshOnlineStatus(outer);
    }

    @Override
    public void onOnlineError(int errorCode) {
        super.onOnlineError(errorCode);
        BAChatMenuActivity.setPendingIntent(outer, null);
        BAChatMenuActivity.refreshOnlineStatus(outer);
    }
}
