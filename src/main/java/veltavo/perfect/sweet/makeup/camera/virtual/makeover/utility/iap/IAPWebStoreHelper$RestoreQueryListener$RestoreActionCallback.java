package veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.iap;

import com.pf.common.utility.Log;

import app.content.PurchaseCallback;

    /**
     * Continues the restore flow after a web-store purchase attempt, reusing the context saved in
     * the listener.
     */
    public class IAPWebStoreHelper$RestoreQueryListener$RestoreActionCallback implements PurchaseCallback {

        public final IAPWebStoreHelper.PurchaseState purchaseState;
        public final IAPWebStoreHelper$RestoreQueryListener restoreListener;

        public IAPWebStoreHelper$RestoreQueryListener$RestoreActionCallback(IAPWebStoreHelper$RestoreQueryListener restoreListener, IAPWebStoreHelper.PurchaseState purchaseState) {
            this.restoreListener = restoreListener;
            this.purchaseState = purchaseState;
        }

        @Override
        public void onSuccess() {
            // Success moves on to the subscription purchase, using the state captured before the
            // attempt.
            Log.errorArgs("Purchase");
            IAPWebStoreHelper$RestoreQueryListener r = restoreListener;
            IAPWebStoreHelper.startSubscriptionPurchase(r.deepLinkParams, r.iapUtils, r.activity, purchaseState);
        }

        @Override
        public void onFailure() {
            // Failure reruns the restore flow with the listener's original pids and purchase
            // helper.
            Log.errorArgs("Refresh");
            IAPWebStoreHelper$RestoreQueryListener r = restoreListener;
            IAPWebStoreHelper.restorePurchasesFlow(r.deepLinkParams, r.pids, r.iapUtils, r.activity, true, r.purchaseHelper);
        }
    }
