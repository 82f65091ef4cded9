/*
 * Receives a purchase-history query's outcome: a BillingManager error code or the history.
 */
package inapp.billing;

import androidx.annotation.NonNull;

import java.util.List;

public interface PurchaseHistoryListener {
    void onFailure(int errorInfo);

    void onPurchaseHistory(@NonNull List<String> purchaseHistory);
}
