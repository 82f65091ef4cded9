package veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.iap;

import android.app.Activity;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.R;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.clflurry.SessionSubscriberEvent;

import com.android.vending.billing.util.Inventory;
import com.pf.common.utility.Log;

import inapp.billing.InventoryListener;
import app.content.PurchaseHelper;

import java.util.ArrayList;
import java.util.Collections;

    /**
     * Handles the inventory query result during restore. expected is compared with hasPurchased to
     * decide the outcome, and webStore picks either web dispatch or direct restore at every exit.
     */
    public class IAPWebStoreHelper$RestoreQueryListener implements InventoryListener {
        public final boolean expected;
        public final IAPWebStoreHelper.DeepLinkParams deepLinkParams;
        public final ArrayList pids;
        public final PurchaseHelper purchaseHelper;
        public final IAPUtils iapUtils;
        public final Activity activity;
        public final boolean webStore;

        public IAPWebStoreHelper$RestoreQueryListener(boolean expected, boolean isWebstoreEnabled, PurchaseHelper purchaseHelper, ArrayList pids, IAPWebStoreHelper.DeepLinkParams deepLinkParams, IAPUtils iapUtils, Activity activity) {
            this.expected = expected;
            this.webStore = isWebstoreEnabled;
            this.purchaseHelper = purchaseHelper;
            this.pids = pids;
            this.deepLinkParams = deepLinkParams;
            this.iapUtils = iapUtils;
            this.activity = activity;
        }

        @Override
        public void onFailure(int result) {
            // A failed query shows the failure and then still passes on a state; on the web path
            // that state is empty and not subscribed.
            Log.error("IAPWebStoreHelper", "Query status fail");

            IAPUtils.showRestoreFailed(result);
            if (webStore) {
                IAPWebStoreHelper.dispatchPurchaseFlow(null, null, new IAPStruct$PayloadIapState(false, false, Collections.<IAPStruct$IapStateItem>emptyList()), deepLinkParams, activity);
            } else {
                IAPWebStoreHelper.PurchaseState purchaseState = new IAPWebStoreHelper.PurchaseState();
                IAPWebStoreHelper.restorePurchasesWithState(purchaseState.purchaseState, purchaseState.pidList.pids, deepLinkParams, activity);
            }
        }

        @Override
        public void onInventory(Inventory inventory) {
            // Being subscribed overrides everything else: it always counts as success and sends a
            // restore event.
            IAPWebStoreHelper.PurchaseState purchaseState = new IAPWebStoreHelper.PurchaseState();
            if (purchaseState.subscribed) {
                applyRestoreResult(purchaseState, true);

                new SessionSubscriberEvent.Builder("restore")
                        .send();

            } else if (expected != purchaseState.hasPurchased) {
                // On a mismatch the outcome is the inverse of expected: expected true with nothing
                // purchased fails, and expected false with a purchase succeeds.
                applyRestoreResult(purchaseState, !expected);
            } else {
                // When the result matches expected, the web store starts a purchase and the
                // callback continues the flow; otherwise success follows hasPurchased.
                if (webStore) {
                    purchaseHelper.startPurchase(pids, new IAPWebStoreHelper$RestoreQueryListener$RestoreActionCallback(this, purchaseState));
                } else {
                    applyRestoreResult(purchaseState, purchaseState.hasPurchased);
                }
            }
        }

        public final void applyRestoreResult(IAPWebStoreHelper.PurchaseState purchaseState, boolean isSuccess) {
            // Shows the outcome first, then forwards the state along the same path as the rest of
            // the flow.
            if (isSuccess) {
                // The message text changes when a video watermark is pending; closing it calls
                // onRestoreMessageClosed.
                IAPUtils.showRestoreSucceeded(IAPWebStoreHelper::onRestoreMessageClosed, IAPWebStoreHelper.isVideoWatermarkPending() ? R.string.video_watermark_restored_successfully : R.string.restored_successfully);
            } else {
                IAPUtils.showRestoreFailed(6);
            }

            if (webStore) {
                IAPWebStoreHelper.dispatchPurchaseFlow(null, purchaseState.pidList, purchaseState.purchaseState, deepLinkParams, activity);
            } else {
                IAPWebStoreHelper.restorePurchasesWithState(purchaseState.purchaseState, purchaseState.pidList.pids, deepLinkParams, activity);
            }
        }
    }
