// Stand-in for the app's Play Billing wrapper: the Play Store billing service can't be had here
// (no served billing library). Its client never connects, so the app stays unpaid.
package veltavo.perfect.sweet.makeup.camera.virtual.makeover;

import android.util.Log;

public final class BillingClass {

    private static final String TAG = "BillingClass";

    public static final Client billingClient = new Client();

    private BillingClass() {
    }

    /** Asks the billing service to connect again; there is no service, so the client stays not ready. */
    public static void ReinitialiezeBilling() {
        billingClient.startConnection();
    }

    /** Starts the purchase of the pro version; with no billing service nothing is bought. */
    public static void initiatePurchase() {
        Log.i(TAG, "purchase not started: billing service unavailable");
    }

    public static final class Client {
        private boolean ready;

        public boolean isReady() {
            return ready;
        }

        void startConnection() {
            ready = false;
            Log.i(TAG, "billing setup finished: BILLING_UNAVAILABLE");
        }
    }
}
