/*
 * Receives a purchase or upgrade outcome: a BillingManager error code or the matching Purchase.
 */
package inapp.billing;

import com.android.vending.billing.util.Purchase;

public interface PurchaseListener {
    void onFailure(int errorInfo);

    void onPurchased(Purchase purchase);
}
