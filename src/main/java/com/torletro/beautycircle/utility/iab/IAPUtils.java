package com.torletro.beautycircle.utility.iab;

import android.app.Activity;
import android.content.Intent;

import androidx.annotation.NonNull;

import com.android.vending.billing.util.Inventory;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.SettableFuture;

import java.io.IOException;
import java.util.ArrayList;

import inapp.billing.BillingManager;
import inapp.billing.InventoryListener;
import inapp.billing.PurchaseListener;
import store.SubscriptionSkus;

/**
 * In-app billing of the live shows' coin packages, over the app's BillingManager. Coin packages
 * are consumed once bought unless the instance is for subscriptions.
 */
public class IAPUtils {
    public final BillingManager billingManager;
    public final boolean subscription;

    /**
     * @param subscription whether the products bought here are subscriptions (else consumables)
     * @param runInBackground whether the billing service is set up without the calling screen
     */
    public IAPUtils(@NonNull Activity activity, boolean subscription, boolean runInBackground) {
        this.subscription = subscription;
        billingManager = new BillingManager(runInBackground ? activity.getApplicationContext() : activity, SubscriptionSkus.getLicenseKey());
    }

    /** The owned products and the details of the given ones; fails with the billing error code. */
    public ListenableFuture<Inventory> queryInventory(String... skus) {
        final SettableFuture<Inventory> future = SettableFuture.create();
        ArrayList<String> list = new ArrayList<>();
        for (String sku : skus) {
            list.add(sku);
        }
        billingManager.queryPurchases(list, new InventoryListener() {
            @Override
            public void onInventory(Inventory inventory) {
                future.set(inventory);
            }

            @Override
            public void onFailure(int errorCode) {
                future.setException(new IOException("billing error " + errorCode));
            }
        });
        return future;
    }

    public void purchase(@NonNull Activity activity, @NonNull String productId, PurchaseListener listener) {
        billingManager.purchase(activity, productId, !subscription, listener);
    }

    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return billingManager.handleActivityResult(requestCode, resultCode, data);
    }
}
